/*
 * Carries the start and end Instants and the metric configurations that searchMetrics sends as its
 * JSON body. Neither the constructor nor the getters check that start precedes end or that the
 * list is non-empty.
 */
package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

/**
 * Asks for the values of metrics over a time window.
 */
public class MetricSearchRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Instant startTime;
    private Instant endTime;
    private List<MetricConfiguration> metricConfigurations;

    public MetricSearchRequest() {
    }

    public MetricSearchRequest(Instant startTime, Instant endTime, List<MetricConfiguration> metricConfigurations) {
        this.startTime = startTime;
        this.endTime = endTime;
        // The list is stored as passed, not copied, so later changes by the caller show in this
        // request.
        this.metricConfigurations = metricConfigurations;
    }

    public Instant getStartTime() {
        return startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public List<MetricConfiguration> getMetricConfigurations() {
        return metricConfigurations;
    }
}
