package com.appdynamics.metric.query.db;

public class MetricCacheResult {
    private Object size;
    private int value;

    public MetricCacheResult(int value) {
        this.value = value;
    }

    public Object getSize() {
        return size;
    }

    public void getValue(int i) {
        TODO
    }

    public void getTimeMin(int i) {
        TODO
    }

    public void setTimeMin(int offset, int valTime) {
        TODO
    }

    public void setValue(int offset, long value) {
        TODO
    }
}
