/*
 * Holds a pair of doubles in a mutable bean, built either empty or with both values at once.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Average and maximum of a metric over a time range.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AverageMaxPair {

    private double average;
    private double max;

    public AverageMaxPair() {
    }

    /**
     * Stores both values as given. Nothing checks that average does not exceed max, so (5.0, 3.0)
     * is kept unchanged.
     */
    public AverageMaxPair(double average, double max) {
        this.average = average;
        this.max = max;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }
}
