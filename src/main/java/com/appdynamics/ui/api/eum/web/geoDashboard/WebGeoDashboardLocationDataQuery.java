package com.appdynamics.ui.api.eum.web.geoDashboard;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebMapQuery;

/**
 * Query for the browser geo dashboard data of a location, with the number of points of the metric trends.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class WebGeoDashboardLocationDataQuery extends EUMWebMapQuery {

    private int maxDataPointsForMetricTrends;

    public WebGeoDashboardLocationDataQuery() {
    }

    public int getMaxDataPointsForMetricTrends() {
        return maxDataPointsForMetricTrends;
    }

    public void setMaxDataPointsForMetricTrends(int maxDataPointsForMetricTrends) {
        this.maxDataPointsForMetricTrends = maxDataPointsForMetricTrends;
    }
}
