/*
 * Holds one treemap cell, set in full by its only constructor and changeable through setters. The
 * size is named value here, where the column, pie, percentile and time points call theirs y.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.treemap;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One cell of a treemap series; parent is the id of the enclosing cell.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsTreeMapSeriesData {

    private String id;
    private String name;
    private Double value;
    /**
     * Names another cell's id by string, so ids must stay unique and stable within a series for
     * the nesting to hold.
     */
    private String parent;

    public AnalyticsTreeMapSeriesData(String id, String name, Double value, String parent) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.parent = parent;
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

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
