/*
 * Holds one duration, such as time spent waiting, together with the start timestamp of its time
 * slice.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Duration (e.g. time spent in a wait state) of one time slice starting at timestamp.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TimestampDurationPair {

    private long timestamp;
    private double duration;

    public TimestampDurationPair() {
    }

    /**
     * Sets both fields at once. The no-argument constructor leaves both at 0 until the setters
     * fill them.
     */
    public TimestampDurationPair(long timestamp, double duration) {
        this.timestamp = timestamp;
        this.duration = duration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
