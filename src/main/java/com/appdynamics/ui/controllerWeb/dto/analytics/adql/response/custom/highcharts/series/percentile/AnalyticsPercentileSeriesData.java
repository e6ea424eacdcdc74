/*
 * Holds one percentile point, filled in full by its only constructor and changeable through
 * setters afterwards.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.percentile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One point of a percentile series: the lower bound of the range and the value.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsPercentileSeriesData {

    private String id;
    /**
     * Both coordinates are boxed Doubles, so either may be null. Unlike the column point, the
     * position is numeric rather than a category name.
     */
    private Double x;
    private Double y;

    public AnalyticsPercentileSeriesData(String id, Double x, Double y) {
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

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }
}
