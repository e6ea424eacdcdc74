package com.appdynamics.metric.query.db;

public class MetricCachePurger {
    public static MetricCachePurger createPurger(MetricQueryDataCache metricQueryDataCache, MetricQueryConfiguration metricQueryConfiguration) {
        TODO
    }

    public Set<MetricScopePair> collectMetricsToPurge() {
        TODO
    }
}
