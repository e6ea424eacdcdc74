/*
 * Holds one time point, set in full by its only constructor and changeable through setters
 * afterwards.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.time;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One point of a time series: the time in milliseconds and the value.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsTimeSeriesData {

    private String id;
    /**
     * A boxed Long count of milliseconds rather than a Date. Unlike the other point types, x is
     * integral here, and both it and y may be null.
     */
    private Long x;
    private Double y;

    public AnalyticsTimeSeriesData(String id, Long x, Double y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getX() {
        return x;
    }

    public void setX(Long x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }
}
