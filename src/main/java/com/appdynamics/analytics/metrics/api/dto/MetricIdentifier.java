/*
 * Names a metric by an account name and a Long local metric id. It keys configurations, search
 * hits, search failures and delete requests, and the no-argument constructor leaves both parts
 * null.
 */
package com.appdynamics.analytics.metrics.api.dto;

import java.io.Serializable;

public class MetricIdentifier implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accountName;
    private Long localMetricId;

    public String getAccountName() {
        return accountName;
    }

    public Long getLocalMetricId() {
        return localMetricId;
    }

    public MetricIdentifier() {
    }

    public MetricIdentifier(String accountName, Long localMetricId) {
        this.accountName = accountName;
        this.localMetricId = localMetricId;
    }
}
