package com.appdynamics.metric.query.config;

public interface MetricQuerySqlConfiguration {
    void getMetricRegistrationInsertTimeoutSeconds();
}
