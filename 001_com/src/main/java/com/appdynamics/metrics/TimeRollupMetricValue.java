package com.appdynamics.metrics;

import com.fenvetra.ee.controller.api.dto.MetricRecord;

public class TimeRollupMetricValue {
    private MetricRecord latestTime;
    private MetricRecord current;
    private MetricRecord groupCount;
    private MetricRecord sum;
    private MetricRecord count;
    private Object min;
    private Object max;

    public MetricRecord getLatestTime() {
        return latestTime;
    }

    public MetricRecord getCurrent() {
        return current;
    }

    public MetricRecord getGroupCount() {
        return groupCount;
    }

    public MetricRecord getSum() {
        return sum;
    }

    public MetricRecord getCount() {
        return count;
    }

    public Object getMin() {
        return min;
    }

    public Object getMax() {
        return max;
    }
}
