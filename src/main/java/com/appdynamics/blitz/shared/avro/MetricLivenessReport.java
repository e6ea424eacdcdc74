package com.appdynamics.blitz.shared.avro;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a MetricLivenessQuery: the liveness per metric over the time range asked for.
 */
public class MetricLivenessReport {

    private TimeRange timeRange;
    private List<MetricLiveness> metricLiveness = new ArrayList<>();

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public List<MetricLiveness> getMetricLiveness() {
        return metricLiveness;
    }

    public void setMetricLiveness(List<MetricLiveness> metricLiveness) {
        this.metricLiveness = metricLiveness;
    }
}
