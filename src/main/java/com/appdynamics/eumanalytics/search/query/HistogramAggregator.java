/*
 * Aggregator that holds a bucket width. The two-argument constructor leaves interval at 0 until
 * setInterval is called.
 */
package com.appdynamics.eumanalytics.search.query;

/**
 * Buckets of the field's values, interval wide.
 */
public class HistogramAggregator extends Aggregator {

    private static final long serialVersionUID = 1L;

    private int interval;

    public HistogramAggregator(String name, String fieldName) {
        super(name, fieldName);
    }

    public HistogramAggregator(String name, String fieldName, int interval) {
        super(name, fieldName);
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
