/*
 * A bean carrying the inputs of a web application metric trend query: an application id, a time
 * range given as a string, and a cap on data points.
 */
package com.appdynamics.ui.api.eum.web;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class WebAppMetricTrendQuery {

    private long applicationId;
    private String timeRangeString;
    /**
     * Like applicationId, this is 0 until set, and nothing in this class checks its range.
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

    public int getMaxDataPointsForMetricTrends() {
        return maxDataPointsForMetricTrends;
    }

    public void setMaxDataPointsForMetricTrends(int maxDataPointsForMetricTrends) {
        this.maxDataPointsForMetricTrends = maxDataPointsForMetricTrends;
    }
}
