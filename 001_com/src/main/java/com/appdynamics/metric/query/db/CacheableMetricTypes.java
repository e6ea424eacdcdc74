package com.appdynamics.metric.query.db;

public class CacheableMetricTypes {
    private Object totalNumberOfMetricScopePairs;

    public CacheableMetricEntry getCacheableMetricEntry(EntityType entityType, long entityId, long metricId) {
        TODO
    }

    public boolean isMetricCachedOrProcessed(EntityType entityType, long entityId, long metricId) {
        TODO
    }

    public Set<MetricScopePair> getAllMetricScopePairsForEntityDefinitions(Set<IEntityDefinition> entityDefinitions) {
        TODO
    }

    public void clear() {
        TODO
    }

    public Object getTotalNumberOfMetricScopePairs() {
        return totalNumberOfMetricScopePairs;
    }
}
