/*
 * Holds an aggregation type as a string plus an int value. The setter accepts any string, so
 * nothing enforces the constants below.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * How the affected entities of a policy are aggregated; the type is one of the constants below.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EntityAggregationScope implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are plain strings rather than an enum, so comparisons need equals, not ==.
     */
    public static final String AGGREGATE = "AGGREGATE";
    public static final String ANY = "ANY";
    public static final String NUMBER = "NUMBER";
    public static final String PERCENTAGE = "PERCENTAGE";

    private String type;

    /**
     * Defaults to 0 when unset.
     */
    private int value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
