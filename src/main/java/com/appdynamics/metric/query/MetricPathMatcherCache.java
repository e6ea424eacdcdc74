package com.appdynamics.metric.query;

/**
 * Cache of compiled metric path matchers.
 */
public interface MetricPathMatcherCache {

    void reportMetrics();
}
