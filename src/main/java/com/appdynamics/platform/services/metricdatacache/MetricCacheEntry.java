/*
 * Holds the aggregated values of one metric for one time unit as a mutable bean. It is generic
 * over the numeric type, so one class serves caches of different number types. The no-argument
 * constructor leaves every field null except ts, which is 0; the full constructor sets all eight
 * fields.
 */
package com.appdynamics.platform.services.metricdatacache;

/**
 * The values of one metric of one entity for one time unit (minute) of the metric data cache.
 */
public class MetricCacheEntry<T extends Number> {

    private Long metricId;
    /**
     * As an int count of minutes, ts reaches 2^31 minutes, about 4,000 years after the epoch, so
     * present times do not overflow it.
     */
    private int ts;
    private T minVal;
    private T maxVal;
    private T sumVal;
    private T countVal;
    private T curVal;
    private T groupCountVal;

    public MetricCacheEntry() {
    }

    /**
     * Arguments are positional: min, max, sum, count, current and group count all share type T, so
     * swapping two of them still compiles.
     */
    public MetricCacheEntry(Long metricId, int ts, T minVal, T maxVal, T sumVal, T countVal, T curVal, T groupCountVal) {
        this.metricId = metricId;
        this.ts = ts;
        this.minVal = minVal;
        this.maxVal = maxVal;
        this.sumVal = sumVal;
        this.countVal = countVal;
        this.curVal = curVal;
        this.groupCountVal = groupCountVal;
    }

    public Long getMetricId() {
        return metricId;
    }

    public void setMetricId(Long metricId) {
        this.metricId = metricId;
    }

    /**
     * The time unit of the values, in minutes since the epoch.
     */
    public int getTs() {
        return ts;
    }

    public void setTs(int ts) {
        this.ts = ts;
    }

    public T getMinVal() {
        return minVal;
    }

    public void setMinVal(T minVal) {
        this.minVal = minVal;
    }

    public T getMaxVal() {
        return maxVal;
    }

    public void setMaxVal(T maxVal) {
        this.maxVal = maxVal;
    }

    public T getSumVal() {
        return sumVal;
    }

    public void setSumVal(T sumVal) {
        this.sumVal = sumVal;
    }

    public T getCountVal() {
        return countVal;
    }

    public void setCountVal(T countVal) {
        this.countVal = countVal;
    }

    public T getCurVal() {
        return curVal;
    }

    public void setCurVal(T curVal) {
        this.curVal = curVal;
    }

    public T getGroupCountVal() {
        return groupCountVal;
    }

    public void setGroupCountVal(T groupCountVal) {
        this.groupCountVal = groupCountVal;
    }
}
