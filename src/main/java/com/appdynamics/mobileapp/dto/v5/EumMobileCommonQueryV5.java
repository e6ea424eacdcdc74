/*
 * Carries the values shared by mobile queries: platform, mobile app id, application id and an
 * unparsed time range string. Only getters exist; unfilled ids read zero and unfilled strings read
 * null.
 */
package com.appdynamics.mobileapp.dto.v5;

import java.io.Serializable;

public class EumMobileCommonQueryV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String platform;
    private long mobileAppId;
    private long applicationId;
    private String timeRangeString;

    public String getPlatform() {
        return platform;
    }

    public long getMobileAppId() {
        return mobileAppId;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public String getTimeRangeString() {
        return timeRangeString;
    }
}
