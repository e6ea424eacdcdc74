package com.appdynamics.metrics;

/**
 * A {@link BaseMetricValue} rolled up over time. The latest time is the time (in minutes) of the
 * newest slice folded in; current value and group count come from that slice.
 */
public class TimeRollupMetricValue {
    private final BaseMetricValue value;
    private final TimeRollupType timeRollupType;
    private long latestTime;

    public TimeRollupMetricValue(BaseMetricValue value, TimeRollupType timeRollupType, int latestTime) {
        this.value = value;
        this.timeRollupType = timeRollupType;
        this.latestTime = latestTime;
    }

    public BaseMetricValue getValue() {
        return value;
    }

    public TimeRollupType getTimeRollupType() {
        return timeRollupType;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }

    public long getCurrent() {
        return value.getCurrent();
    }

    public int getGroupCount() {
        return value.getGroupCount();
    }

    public long getSum() {
        return value.getSum();
    }

    public long getCount() {
        return value.getCount();
    }

    public long getMin() {
        return value.getMin();
    }

    public long getMax() {
        return value.getMax();
    }

    @Override
    public String toString() {
        return "TimeRollupMetricValue{value=" + value + ", timeRollupType=" + timeRollupType
                + ", latestTime=" + latestTime + '}';
    }
}
