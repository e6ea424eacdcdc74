/*
 * Extends EUMBaseQuery with a platform string and a mobile application id. The inherited fields
 * keep the container application id and the time range.
 */
package com.appdynamics.ui.api.eum.mobile;

import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCommonQuery extends EUMBaseQuery {

    private String platform;
    private long mobileAppId;

    /**
     * Sets the same null and 0 that Java would assign anyway.
     */
    public EUMMobileCommonQuery() {
        platform=null;
        mobileAppId=0;
    }

    /**
     * The container id goes to the inherited applicationId, while mobileAppId is stored here. For
     * example, ("iOS", 12, 5, range) yields applicationId 5 and mobileAppId 12.
     */
    public EUMMobileCommonQuery(String platform, long mobileAppId, long mobileAppContainerId, String timeRangeString) {
        super.setApplicationId(mobileAppContainerId);
        super.setTimeRangeString(timeRangeString);
        this.platform=platform;
        this.mobileAppId=mobileAppId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public long getMobileAppId() {
        return mobileAppId;
    }

    public void setMobileAppId(long mobileAppId) {
        this.mobileAppId = mobileAppId;
    }
}
