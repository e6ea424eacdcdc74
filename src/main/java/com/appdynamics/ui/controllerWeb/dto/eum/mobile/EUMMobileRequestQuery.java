/*
 * Carries a mobile request query's application id, the field named addId, a time range string and
 * a cap on data points for metric trends, each with a plain getter and setter.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileRequestQuery {

    /**
     * The explicit defaults of 0, 0, null and 0 equal Java's own field defaults, so an unset value
     * cannot be told apart from a set zero.
     */
    private long applicationId = 0l;
    private long addId = 0l;
    private String timeRangeString = null;
    private int maxDataPointsForMetricTrends = 0;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getAddId() {
        return addId;
    }

    public void setAddId(long addId) {
        this.addId = addId;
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
