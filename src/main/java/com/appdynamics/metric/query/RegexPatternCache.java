package com.appdynamics.metric.query;

/**
 * Cache of compiled regular expressions used by metric queries.
 */
public interface RegexPatternCache {

    void reportMetrics();
}
