/*
 * Holds an immutable pair of slice start and value, made directly or through the Builder.
 */
package com.appdynamics.metric.query;

import java.time.Instant;

/**
 * One time slice of metric data: its start and its value, null when the slice has no data.
 */
public final class MetricDataTimesliceV2 {

    private final Instant startTime;
    private final MetricValueV2 metricValue;

    /**
     * Takes both values as given, nulls included; nothing is checked.
     */
    public MetricDataTimesliceV2(Instant startTime, MetricValueV2 metricValue) {
        this.startTime = startTime;
        this.metricValue = metricValue;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public MetricValueV2 getMetricValue() {
        return metricValue;
    }

    /**
     * A mutable builder: fields left unset stay null, and each build returns a new instance with
     * the current values, so one builder can produce several slices.
     */
    public static class Builder {
        private Instant startTime;
        private MetricValueV2 metricValue;

        public Builder setStartTime(Instant startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setMetricValue(MetricValueV2 metricValue) {
            this.metricValue = metricValue;
            return this;
        }

        public MetricDataTimesliceV2 build() {
            return new MetricDataTimesliceV2(startTime, metricValue);
        }
    }
}
