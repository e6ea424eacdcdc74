package com.appdynamics.ui.api.eum.mobile.geoDashboard;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileMapQuery;

/**
 * Query for the mobile geo dashboard data of a location, with the number of points of the metric trends.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileGeoDashboardLocationDataQuery extends EUMMobileMapQuery {

    private int maxDataPointsForMetricTrends;

    public MobileGeoDashboardLocationDataQuery() {
    }

    public int getMaxDataPointsForMetricTrends() {
        return maxDataPointsForMetricTrends;
    }

    public void setMaxDataPointsForMetricTrends(int maxDataPointsForMetricTrends) {
        this.maxDataPointsForMetricTrends = maxDataPointsForMetricTrends;
    }
}
