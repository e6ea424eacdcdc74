package com.appdynamics.metric.query.config;

public interface MetricQueryConfiguration {
    boolean isMetricHierarchyMigrationRecreateProcedure();

    void getMetricHierarchyMigrationMaxAttemptsOnDeadlock();

    int getMetricHierarchyMigrationBatchSize();

    boolean isDynamicMetricDataMetadataCacheEnabled();
}
