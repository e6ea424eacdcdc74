package com.appdynamics.metric.query.config;

/**
 * SQL settings of the metric query service.
 */
public interface MetricQuerySqlConfiguration {
    @ConfigValue(key = "appdynamics.metric.query.registration.insert.timeout.seconds", defaultValue = "60")
    int getMetricRegistrationInsertTimeoutSeconds();
}
