package com.appdynamics.metric.query;

public interface RegexPatternCache {
    void reportMetrics();
}
