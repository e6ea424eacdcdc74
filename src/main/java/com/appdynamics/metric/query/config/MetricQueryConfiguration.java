package com.appdynamics.metric.query.config;

/**
 * Configuration items of the metric query service.
 */
public interface MetricQueryConfiguration {
    @ConfigValue(key = "appdynamics.metric.query.hierarchy.migration.recreate.procedure", defaultValue = "false")
    boolean isMetricHierarchyMigrationRecreateProcedure();

    @ConfigValue(key = "appdynamics.metric.query.hierarchy.migration.max.attempts.on.deadlock", defaultValue = "5")
    int getMetricHierarchyMigrationMaxAttemptsOnDeadlock();

    @ConfigValue(key = "appdynamics.metric.query.hierarchy.migration.batch.size", defaultValue = "1000")
    int getMetricHierarchyMigrationBatchSize();

    @ConfigValue(key = "appdynamics.metric.query.data.metadata.cache.dynamic.enabled", defaultValue = "false")
    boolean isDynamicMetricDataMetadataCacheEnabled();

    /**
     * Minutes after which a metric registered with the metric data cache, and without any
     * cached value since, is dropped from the cache.
     */
    @ConfigValue(key = "appdynamics.metric.query.data.cache.idle.metric.purge.minutes", defaultValue = "60")
    int getMetricDataCacheIdleMetricPurgeMinutes();
}
