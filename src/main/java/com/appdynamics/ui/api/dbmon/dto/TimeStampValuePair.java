/*
 * Holds one value together with the start timestamp of its time slice.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Value of one time slice starting at timestamp.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TimeStampValuePair {

    private long timestamp;
    private double value;

    public TimeStampValuePair() {
    }

    /**
     * Sets both fields at once. The no-argument constructor leaves both at 0 and relies on the
     * setters instead.
     */
    public TimeStampValuePair(long timestamp, double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
