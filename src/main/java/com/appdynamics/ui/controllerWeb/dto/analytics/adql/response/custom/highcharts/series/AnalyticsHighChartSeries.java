/*
 * Base of the chart series types. A static factory picks the concrete subclass from the widget
 * type, and callers then add or replace points through the abstract point methods and read them
 * back through getData. The shared id, name and stack are set by the constructor and can be
 * changed by setters. Each subclass decides how the point arguments map onto its own point class.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.column.AnalyticsColumnSeries;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.percentile.AnalyticsPercentileSeries;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.pie.AnalyticsPieSeries;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.time.AnalyticsTimeSeries;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.treemap.AnalyticsTreeMapSeries;

import java.util.List;

/**
 * One Highcharts series of an analytics widget. Each widget type has its own subclass with its own
 * data point shape.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class AnalyticsHighChartSeries {

    private String id;
    private String name;
    private String stack;

    public AnalyticsHighChartSeries(String id, String name, String stack) {
        this.id = id;
        this.name = name;
        this.stack = stack;
    }

    /**
     * Creates the series type for the widget type (case-insensitive): pie, treemap and percentile
     * have their own series, time based widgets a time series, and every other type a column
     * series.
     */
    public static AnalyticsHighChartSeries createSeries(String widgetType, String id, String name, String stack) {
        // A null widget type becomes the empty string, which matches no case and falls through to
        // the default branch. Upper-casing is what lets "pie" and "Pie" both pick the pie series.
        String type = widgetType == null ? "" : widgetType.toUpperCase();
        switch (type) {
            case "PIE":
                return new AnalyticsPieSeries(id, name, stack);
            case "TREEMAP":
                return new AnalyticsTreeMapSeries(id, name, stack);
            case "PERCENTILE":
                return new AnalyticsPercentileSeries(id, name, stack);
            // Any other type, including the empty one from a null input, goes through the
            // time-series check. Whatever that check rejects becomes a column series.
            default:
                if (AnalyticsUtil.isTimeSeriesWidget(type)) {
                    return new AnalyticsTimeSeries(id, name, stack);
                }
                return new AnalyticsColumnSeries(id, name, stack);
        }
    }

    public abstract void addDataPoint(String id, String xAxisValue, Double yAxisValue, String parentId);

    public abstract void setDataPoint(int index, String id, String xAxisValue, Double yAxisValue, String parentId);

    /**
     * The wildcard return lets each subclass expose a list of its own point class, while callers
     * holding the base type can only read from it.
     */
    public abstract List<?> getData();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }
}
