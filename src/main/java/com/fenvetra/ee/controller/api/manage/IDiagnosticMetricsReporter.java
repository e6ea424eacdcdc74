package com.fenvetra.ee.controller.api.manage;

/**
 * Collects the values of agent diagnostic metrics.
 */
public interface IDiagnosticMetricsReporter
{
    void reportMetricValueForNode(long nodeId, String metricName, long value);
}
