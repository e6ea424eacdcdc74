/*
 * Holds the points of one column chart series. Each point is built from an id, an x value kept as
 * text and a y value, and the parent id passed through the shared series interface is dropped.
 * Points are appended in call order or replaced by index.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.column;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.AnalyticsHighChartSeries;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsColumnSeries extends AnalyticsHighChartSeries {
    /**
     * Starts empty, so getData returns an empty list before any point is added.
     */
    private List<AnalyticsColumnSeriesData> data = new ArrayList<>();

    public AnalyticsColumnSeries(String id, String name, String stack) {
        super(id, name, stack);
    }

    @Override
    public void addDataPoint(String id, String xAxisValue, Double yAxisValue, String parentId) {
        this.data.add(new AnalyticsColumnSeriesData(id, xAxisValue, yAxisValue));
    }

    @Override
    public List<AnalyticsColumnSeriesData> getData() {
        return this.data;
    }

    @Override
    public void setDataPoint(int index, String id, String xAxisValue, Double yAxisValue, String parentId) {
        // An index outside the current list throws, so a point must already have been added before
        // it can be replaced.
        this.data.set(index, new AnalyticsColumnSeriesData(id, xAxisValue, yAxisValue));
    }

    public void setData(List<AnalyticsColumnSeriesData> data) {
        this.data = data;
    }
}
