/*
 * A plain holder whose three string fields are written and read only through their setters and
 * getters, with no checks. Each value stays null until it is set, and it can be replaced at any
 * time.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Contains the build identifier, application name and version of a mobile build.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileMobileAppBuildData {
    /**
     * Stored as given, with no format enforced for the build identifier.
     */
    private String buildGuid;
    private String mobileAppName;
    private String mobileAppVersion;

    public void setBuildGuid(String buildGuid) {
        this.buildGuid = buildGuid;
    }

    public void setMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
    }

    public void setMobileAppVersion(String mobileAppVersion) {
        this.mobileAppVersion = mobileAppVersion;
    }

    public String getBuildGuid() {
        return buildGuid;
    }

    public String getMobileAppName() {
        return mobileAppName;
    }

    public String getMobileAppVersion() {
        return mobileAppVersion;
    }

}
