/*
 * Holds one application's id together with its EUM, web, mobile and iot enabled flags, filled
 * either by the five-argument constructor or by setters after the no-argument one. Each setter
 * stores only its own field, so nothing keeps eumEnabled consistent with the web, mobile and iot
 * flags.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEnabledInfo {

    private long applicationId;
    private boolean eumEnabled;
    private boolean webEnabled;
    private boolean mobileEnabled;
    private boolean iotEnabled;

    public EUMEnabledInfo() {
    }

    /**
     * The four booleans share a type, so swapped arguments still compile; callers must pass them
     * in the order eum, web, mobile, iot.
     */
    public EUMEnabledInfo(long applicationId, boolean eumEnabled, boolean webEnabled, boolean mobileEnabled, boolean iotEnabled) {
        this.applicationId = applicationId;
        this.eumEnabled = eumEnabled;
        this.webEnabled = webEnabled;
        this.mobileEnabled = mobileEnabled;
        this.iotEnabled = iotEnabled;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(final long applicationId) {
        this.applicationId = applicationId;
    }

    public boolean isEumEnabled() {
        return eumEnabled;
    }

    public void setEumEnabled(final boolean eumEnabled) {
        this.eumEnabled = eumEnabled;
    }

    public boolean isWebEnabled() {
        return webEnabled;
    }

    public void setWebEnabled(final boolean webEnabled) {
        this.webEnabled = webEnabled;
    }

    public boolean isMobileEnabled() {
        return mobileEnabled;
    }

    public void setMobileEnabled(final boolean mobileEnabled) {
        this.mobileEnabled = mobileEnabled;
    }

    public boolean isIotEnabled() {
        return iotEnabled;
    }

    public void setIotEnabled(final boolean iotEnabled) {
        this.iotEnabled = iotEnabled;
    }

    @Override
    public String toString() {
        // Prints the flags in mobile, iot, web, eum order rather than field order, for example
        // {app :7 mobile:true iot:false web:true eum:true}.
        return "{" +
                "app :" + applicationId +
                " mobile:" + mobileEnabled +
                " iot:" + iotEnabled +
                " web:" + webEnabled +
                " eum:" + eumEnabled +
                "}";
    }
}
