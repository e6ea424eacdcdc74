package com.appdynamics.metric.query.db;

public class MetricDataCacheTestContext {
    public static final String testMode = "testMode";
}
