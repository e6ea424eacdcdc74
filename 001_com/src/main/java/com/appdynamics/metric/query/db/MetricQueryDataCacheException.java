package com.appdynamics.metric.query.db;

public class MetricQueryDataCacheException extends Exception {
    public MetricQueryDataCacheException(String message) {
        super(message);
    }

    public MetricQueryDataCacheException(String message, Throwable cause) {
        super(message, cause);
    }

    public MetricQueryDataCacheException(Throwable cause) {
        super(cause);
    }
}
