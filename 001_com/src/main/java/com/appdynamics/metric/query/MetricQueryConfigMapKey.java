package com.appdynamics.metric.query;

public class MetricQueryConfigMapKey {
    public static MetricQueryConfigMapKey create(long appId, MetricTreeRootType rootType) {
        TODO
    }

    public static MetricQueryConfigMapKey create(long appId, MetricTreeRootType rootType, Set<MemoryEfficientEntityDefinition> configMapEntities) {
        TODO
    }
}
