/*
 * Holds the slices of one pie series together with pie-level display settings. Each slice keeps
 * its id, its x value as text, its y value and its parent id, so a nested slice can refer to its
 * parent. Slices are appended in call order or replaced by index, and size, inner size and
 * per-point colouring are plain properties set by the caller.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.pie;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.AnalyticsHighChartSeries;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsPieSeries extends AnalyticsHighChartSeries {

    private List<AnalyticsPieSeriesData> data = new ArrayList<>();

    /**
     * Stored as a string and left null until setSize is called.
     */
    private String size;

    private String innerSize;
    
    /**
     * Primitive, so it is false until setColorByPoint is called and is never null.
     */
    private boolean colorByPoint;

    public AnalyticsPieSeries(String id, String name, String stack) {
        super(id, name, stack);
    }

    @Override
    public void addDataPoint(String id, String xAxisValue, Double yAxisValue, String parentId) {
        this.data.add(new AnalyticsPieSeriesData(id, xAxisValue, yAxisValue, parentId));
    }

    @Override
    public List<AnalyticsPieSeriesData> getData() {
        return this.data;
    }

    @Override
    public void setDataPoint(int index, String id, String xAxisValue, Double yAxisValue, String parentId) {
        // An index outside the current list throws, so only slices already added can be replaced.
        this.data.set(index, new AnalyticsPieSeriesData(id, xAxisValue, yAxisValue, parentId));
    }

    public void setData(List<AnalyticsPieSeriesData> data) {
        this.data = data;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getInnerSize() {
        return innerSize;
    }

    public void setInnerSize(String innerSize) {
        this.innerSize = innerSize;
    }

    public boolean isColorByPoint() {
        return colorByPoint;
    }

    public void setColorByPoint(boolean colorByPoint) {
        this.colorByPoint = colorByPoint;
    }
}
