package com.appdynamics.metric.query;

public class MetricConfigMapInsert {
    public Cancelable add(Long value, Long applicationId, MetricTreeRootType rootType, EntityType entityType, long entityId, long metricId, String metricName) {
        TODO
    }
}
