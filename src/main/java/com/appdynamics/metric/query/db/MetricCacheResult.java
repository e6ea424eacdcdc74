package com.appdynamics.metric.query.db;

/**
 * Values read from the metric cache for consecutive slices, each with the minute of its slice;
 * a slice without data has a null value.
 */
public class MetricCacheResult {

    private final Long[] values;
    private final int[] timeMins;

    public MetricCacheResult(int size) {
        this.values = new Long[size];
        this.timeMins = new int[size];
    }

    public int getSize() {
        return values.length;
    }

    public Long getValue(int index) {
        return values[index];
    }

    public void setValue(int index, long value) {
        values[index] = value;
    }

    public int getTimeMin(int index) {
        return timeMins[index];
    }

    public void setTimeMin(int index, int timeMin) {
        timeMins[index] = timeMin;
    }
}
