/*
 * Carries the master list of mobile app version strings on top of the inherited mobile view data.
 */
package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Master list of Mobile App Versions.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileAppVersionViewData extends AMobileViewData {

    /**
     * Public, and also reachable through the getter and setter, which store and return the same
     * array reference.
     */
    public String[] mobileAppVersions;

    public String[] getMobileAppVersions() {
        return mobileAppVersions;
    }

    public void setMobileAppVersions(String[] mobileAppVersions) {
        this.mobileAppVersions = mobileAppVersions;
    }

}
