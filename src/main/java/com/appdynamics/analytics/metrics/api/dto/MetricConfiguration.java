/*
 * Links a metric identifier to the query text that defines it. Lists of these are sent to create
 * metric configurations and are carried inside a MetricSearchRequest.
 */
package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;

public class MetricConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private MetricIdentifier metricId;
    private String query;

    public MetricIdentifier getMetricId() {
        return metricId;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Leaves both fields null. The two-argument constructor stores its values as given, without
     * checks.
     */
    public MetricConfiguration() {
    }

    public MetricConfiguration(MetricIdentifier metricId, String query) {
        this.metricId = metricId;
        this.query = query;
    }
}
