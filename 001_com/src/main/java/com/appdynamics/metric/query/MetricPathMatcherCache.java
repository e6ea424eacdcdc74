package com.appdynamics.metric.query;

public interface MetricPathMatcherCache {
    void reportMetrics();
}
