package com.appdynamics.metric.query.config;

/**
 * Tells whether the metric hierarchy is written, taking the configured flag and the state of the
 * hierarchy migration into account.
 */
public interface MetricQueryHierarchyFlagsService {
    @ConfigValue(key = "appdynamics.metric.query.hierarchy.write.enabled", defaultValue = "false")
    boolean isWriteHierarchyEnabledEffective();
}
