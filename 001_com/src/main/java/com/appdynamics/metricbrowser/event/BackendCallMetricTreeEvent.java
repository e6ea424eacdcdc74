package com.appdynamics.metricbrowser.event;

public class BackendCallMetricTreeEvent {
    private boolean fromFixMetricsForResolvedBackendCalls;

    public void setFromFixMetricsForResolvedBackendCalls(boolean fromFixMetricsForResolvedBackendCalls) {
        this.fromFixMetricsForResolvedBackendCalls = fromFixMetricsForResolvedBackendCalls;
    }
}
