/*
 * Holds one entry of a breakdown list, with an id, a name, a value and a percentage, as a mutable
 * bean filled through setters.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Share of one database entity (e.g. a database file) in a report metric.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBEntityBreakdownListEntry {

    private long id;
    private String name;
    /**
     * percentage is stored as given and is not derived from value, so the two can disagree unless
     * the code that fills them keeps them in step.
     */
    private double value;
    private double percentage;

    public DBEntityBreakdownListEntry() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }
}
