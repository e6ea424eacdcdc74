/*
 * Pairs a metric identifier with its windowed aggregation result. MetricSearchResponse returns
 * these as its hits, and the class has getters only.
 */
package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;

public class Metric implements Serializable {

    private static final long serialVersionUID = 1L;

    private MetricIdentifier metricId;
    private WindowedAggregation windowedAggregation;

    public MetricIdentifier getMetricId() {
        return metricId;
    }

    public WindowedAggregation getWindowedAggregation() {
        return windowedAggregation;
    }
}
