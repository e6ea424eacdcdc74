/*
 * Carries the raw text of one crash report, the owning application's id and any extra name-value
 * pairs, as a plain mutable bean.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

/**
 * The text of a mobile crash report, for the application it belongs to.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCrashDetailsData {
    /**
     * A primitive long, so it reads 0 rather than null when it is never set.
     */
    private long applicationId;
    private String crashReportText;
    /**
     * The array is stored and returned by reference, so a change made through either side shows in
     * the other. It stays null until set.
     */
    private NameValuePair[] additionalProperties;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getCrashReportText() {
        return crashReportText;
    }

    public void setCrashReportText(String crashReportText) {
        this.crashReportText = crashReportText;
    }

    public NameValuePair[] getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(NameValuePair[] additionalProperties) {
        this.additionalProperties = additionalProperties;
    }
}
