package com.appdynamics.blitz.shared.avro;

/**
 * One metric data point as the metric store holds it: current value, min, max, sum, count and the number of
 * points rolled up into it.
 */
public class BlitzMetric {

    private long current;
    private long min;
    private long max;
    private long sum;
    private long count;
    private long groupCount;

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getMin() {
        return min;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(long groupCount) {
        this.groupCount = groupCount;
    }
}
