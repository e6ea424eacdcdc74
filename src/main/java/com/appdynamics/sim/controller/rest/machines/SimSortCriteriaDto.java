/*
 * Mutable bean naming one field to sort by and the sort direction.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * How to sort a machine list.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimSortCriteriaDto {

    private String field;
    /**
     * A primitive, so it defaults to false when never set, and an unset direction reads as not
     * ascending.
     */
    private boolean ascending;

    public SimSortCriteriaDto() {
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }
}
