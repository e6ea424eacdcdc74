/*
 * Names three per-call performance metrics, each constant carrying the metric name string that
 * getMetricName returns.
 */
package com.fenvetra.ee.controller.beans.manage;

public enum KBTMetrics {
    AVERAGE_RESPONSE_TIME ("Avg Response Time (ms)"),
    CALLS_PER_MINUTE ("Calls Per Min"),
    ERRORS_PER_MINUTE ("Errors Per Min");

    private final String metricName;

    private KBTMetrics(String metricName) {
        this.metricName = metricName;
    }

    public String getMetricName() {
        return this.metricName;
    }
}
