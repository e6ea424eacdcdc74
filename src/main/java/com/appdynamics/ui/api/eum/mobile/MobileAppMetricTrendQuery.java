/*
 * Plain bean naming a mobile application container, a mobile application, a platform, a time range
 * and a cap on data points for metric trends. Unlike EUMMobileCommonQuery, it does not extend
 * EUMBaseQuery and keeps applicationId and timeRangeString itself.
 */
package com.appdynamics.ui.api.eum.mobile;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * This class will be used to fetch the metrics for a given mobile application container and mobile app
 */
@UiCodeGen
public class MobileAppMetricTrendQuery {

    /**
     * This is the container application id, paired with mobileAppId below. Both are primitive
     * longs that read 0 when unset.
     */
    private long applicationId;
    private String timeRangeString;
    private String platform;
    private long mobileAppId;
    /**
     * This is a primitive int, so it reads 0 if never set. Nothing here keeps it positive.
     */
    private int maxDataPointsForMetricTrends;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getTimeRangeString() {
        return timeRangeString;
    }

    public void setTimeRangeString(String timeRangeString) {
        this.timeRangeString = timeRangeString;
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

    public int getMaxDataPointsForMetricTrends() {
        return maxDataPointsForMetricTrends;
    }

    public void setMaxDataPointsForMetricTrends(int maxDataPointsForMetricTrends) {
        this.maxDataPointsForMetricTrends = maxDataPointsForMetricTrends;
    }
}
