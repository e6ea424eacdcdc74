/*
 * Holds one column point. All three values are set together by the only constructor, and there is
 * no no-argument constructor, so it cannot be created empty.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.column;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One point of a column series: category name and value.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsColumnSeriesData {

    private String id;
    private String name;
    /**
     * A boxed Double, so a point can carry null for a missing value rather than zero.
     */
    private Double y;

    public AnalyticsColumnSeriesData(String id, String name, Double y) {
        this.id = id;
        this.name = name;
        this.y = y;
    }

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

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }
}
