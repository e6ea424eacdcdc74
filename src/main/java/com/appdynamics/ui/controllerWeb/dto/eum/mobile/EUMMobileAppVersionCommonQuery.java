/*
 * Adds an app version string to the shared mobile query fields inherited from
 * EUMMobileCommonQuery.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileAppVersionCommonQuery extends EUMMobileCommonQuery {

    private String mobileAppVersion;

    /**
     * Leaves the version null and the inherited fields as the parent's no-argument constructor
     * sets them.
     */
    public EUMMobileAppVersionCommonQuery() {
    }

    public EUMMobileAppVersionCommonQuery(String platform, long mobileAppId, long mobileAppContainerId, String timeRangeString, String mobileAppVersion) {
        // Platform, app id, container id and time range go to the parent; only the version is kept
        // here.
        super(platform, mobileAppId, mobileAppContainerId, timeRangeString);
        this.mobileAppVersion = mobileAppVersion;
    }

    public String getMobileAppVersion() {
        return mobileAppVersion;
    }

    public void setMobileAppVersion(String mobileAppVersion) {
        this.mobileAppVersion = mobileAppVersion;
    }
}
