package com.appdynamics.metric.query;

public class MetricQueryEntityDefinitionUtils {
    public static void toMetricQueryEntityDefinitions(Set<MemoryEfficientEntityDefinition> metricConfigMapEntities) {
        TODO
    }

    public static Set<MetricQueryEntityDefinition> toMetricQueryEntityDefinition(EntityDefinition affectedEntity) {
        TODO
    }
}
