package com.appdynamics.metric.query.db;

/**
 * Inconsistent data in the metric query data cache.
 */
public class MetricQueryDataCacheException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MetricQueryDataCacheException(String message) {
        super(message);
    }

    public MetricQueryDataCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
