/*
 * Carries two feature flags, each a boolean with its own accessor pair. Both start as false, so a
 * flag stays off unless its setter is called with true.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Data the UI reads once at start up.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlexInitData {
    private boolean logAnalyticsEnabled;
    private boolean transactionAnalyticsEnabled;

    /**
     * The is prefix exposes this as the JavaBeans boolean property logAnalyticsEnabled.
     */
    public boolean isLogAnalyticsEnabled() {
        return logAnalyticsEnabled;
    }

    public void setLogAnalyticsEnabled(boolean logAnalyticsEnabled) {
        this.logAnalyticsEnabled = logAnalyticsEnabled;
    }

    public boolean isTransactionAnalyticsEnabled() {
        return transactionAnalyticsEnabled;
    }

    public void setTransactionAnalyticsEnabled(boolean transactionAnalyticsEnabled) {
        this.transactionAnalyticsEnabled = transactionAnalyticsEnabled;
    }
}
