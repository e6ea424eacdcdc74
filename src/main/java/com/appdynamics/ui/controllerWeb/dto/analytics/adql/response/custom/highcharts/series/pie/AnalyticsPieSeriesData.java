/*
 * Holds one pie slice, set in full by its only constructor, which takes four arguments, and
 * changeable through setters. There is no no-argument constructor.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.series.pie;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One slice of a pie series; parent is the id of the enclosing slice of a two level pie.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsPieSeriesData {

    private String id;
    private String name;
    /**
     * A boxed Double, so a slice may have a null value.
     */
    private Double y;
    /**
     * Refers by string to another slice's id, so changing an id means updating every parent that
     * names it.
     */
    private String parent;

    public AnalyticsPieSeriesData(String id, String name, Double y, String parent) {
        this.id = id;
        this.name = name;
        this.y = y;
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

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
