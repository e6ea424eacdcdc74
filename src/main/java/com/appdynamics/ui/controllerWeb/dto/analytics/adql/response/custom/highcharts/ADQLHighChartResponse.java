/*
 * Extends the aggregation response with a list of chart series, created empty in the constructor.
 * The four-argument addSeries builds a series through AnalyticsHighChartSeries.createSeries and
 * hands it to the other overload, which appends it and returns the same object so the caller can
 * keep filling it.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.AnalyticsHighChartSeries;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLHighChartResponse extends ADQLAggregationResponse {

    private List<AnalyticsHighChartSeries> seriesList;

    public ADQLHighChartResponse() {
        seriesList = new ArrayList<>();
    }

    /**
     * Returns the live list, so series added through addSeries and through this getter end up in
     * the same list.
     */
    public List<AnalyticsHighChartSeries> getSeriesList() {
        return this.seriesList;
    }

    public AnalyticsHighChartSeries addSeries(String widgetType, String id, String name, String stack) {
        AnalyticsHighChartSeries highChartSeries = AnalyticsHighChartSeries.createSeries(widgetType, id, name, stack);
        return addSeries(highChartSeries);
    }

    public AnalyticsHighChartSeries addSeries(AnalyticsHighChartSeries highChartSeries) {
        seriesList.add(highChartSeries);

        return highChartSeries;
    }
}
