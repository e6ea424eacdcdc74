package com.appdynamics.eumanalytics.search.query;

/**
 * One bucket per distinct value of the field, the largest size buckets first.
 */
public class TermAggregator extends Aggregator {

    private static final long serialVersionUID = 1L;

    private int size;

    public TermAggregator(String name, String fieldName) {
        super(name, fieldName);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
