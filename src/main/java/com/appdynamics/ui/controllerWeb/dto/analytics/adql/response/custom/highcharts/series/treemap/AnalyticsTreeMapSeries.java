/*
 * Holds the cells of one tree map series. Each cell keeps its id, label, value and parent id, so
 * cells can nest under a parent cell by id. Cells are appended in call order or replaced by index,
 * and colorByPoint is a series-level setting that is false until set.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.treemap;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.AnalyticsHighChartSeries;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsTreeMapSeries extends AnalyticsHighChartSeries {

    private List<AnalyticsTreeMapSeriesData> data = new ArrayList<>();

    private boolean colorByPoint;

    public AnalyticsTreeMapSeries(String id, String name, String stack) {
        super(id, name, stack);
    }

    @Override
    public void addDataPoint(String id, String xAxisValue, Double yAxisValue, String parentId) {
        // Unlike the column series, the parent id is kept here, and it is what links a child cell
        // to its parent.
        this.data.add(new AnalyticsTreeMapSeriesData(id, xAxisValue, yAxisValue, parentId));
    }

    @Override
    public List<AnalyticsTreeMapSeriesData> getData() {
        return this.data;
    }

    @Override
    public void setDataPoint(int index, String id, String xAxisValue, Double yAxisValue, String parentId) {
        // The index must point to an existing cell, otherwise the list throws.
        this.data.set(index, new AnalyticsTreeMapSeriesData(id, xAxisValue, yAxisValue, parentId));
    }

    public void setData(List<AnalyticsTreeMapSeriesData> data) {
        this.data = data;
    }

    public boolean isColorByPoint() {
        return colorByPoint;
    }

    public void setColorByPoint(boolean colorByPoint) {
        this.colorByPoint = colorByPoint;
    }
}
