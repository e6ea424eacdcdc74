package com.appdynamics.metric.query.db;

/**
 * Switches test-only behaviour of the metric data caches: while set, consistency checks that
 * depend on the wall clock are skipped.
 */
public final class MetricDataCacheTestContext {

    public static volatile boolean testMode = false;

    private MetricDataCacheTestContext() {
    }
}
