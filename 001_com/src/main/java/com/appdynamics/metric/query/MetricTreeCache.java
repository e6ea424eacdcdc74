package com.appdynamics.metric.query;

public class MetricTreeCache {
    public MetricNode get(MetricQueryConfigMapKey key) {
        TODO
    }

    public static MetricNode buildMetricTree(long appId, List<Metric> crossAppMetrics) {
        TODO
    }

    public void invalidateApplications(Set<Long> appIds) {
        TODO
    }

    public void cleanup() {
        TODO
    }

    public void reportMetrics() {
        TODO
    }
}
