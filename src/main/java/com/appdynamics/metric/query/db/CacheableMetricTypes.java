package com.appdynamics.metric.query.db;

import com.appdynamics.metadata.cache.EntityIdMetricIdKeyedCache;
import com.appdynamics.metadata.cache.EntityIdMetricIdTuple;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The metrics registered with the metric query data cache, one map per entity type and map kind,
 * keyed by entity id and metric id.
 */
public class CacheableMetricTypes {

    private final Map<MetricMetadataKey, EntityIdMetricIdKeyedCache<CacheableMetricEntry>> maps = new ConcurrentHashMap<>();

    /** The map of the key, created empty when missing. */
    public EntityIdMetricIdKeyedCache<CacheableMetricEntry> get(MetricMetadataKey key) {
        return maps.computeIfAbsent(key, k -> new EntityIdMetricIdKeyedCache<>());
    }

    public EntityIdMetricIdKeyedCache<CacheableMetricEntry> get(EntityType entityType, CacheMetaData.MapType mapType,
                                                                CacheMetaData.Type type) {
        return get(new MetricMetadataKey(entityType, mapType, type));
    }

    /** The cached-metric entry of the metric in the entity's scope, or null. */
    public CacheableMetricEntry getCacheableMetricEntry(EntityType entityType, long entityId, long metricId) {
        return get(entityType, CacheMetaData.MapType.CACHED_METRICS, CacheMetaData.Type.METRIC).get(entityId, metricId);
    }

    /** Whether any map of the entity type holds the metric in the entity's scope. */
    public boolean isMetricCachedOrProcessed(EntityType entityType, long entityId, long metricId) {
        for (Map.Entry<MetricMetadataKey, EntityIdMetricIdKeyedCache<CacheableMetricEntry>> entry : maps.entrySet()) {
            if (entry.getKey().getEntityType() == entityType && entry.getValue().containsKey(entityId, metricId)) {
                return true;
            }
        }
        return false;
    }

    /** The cached metrics whose scope is one of the given entities. */
    public Set<MetricScopePair> getAllMetricScopePairsForEntityDefinitions(Set<? extends IEntityDefinition> entityDefinitions) {
        Set<MetricScopePair> pairs = new HashSet<>();
        for (IEntityDefinition definition : entityDefinitions) {
            EntityIdMetricIdKeyedCache<CacheableMetricEntry> map =
                    get(definition.getEntityType(), CacheMetaData.MapType.CACHED_METRICS, CacheMetaData.Type.METRIC);
            for (EntityIdMetricIdTuple key : map.keySet()) {
                if (key.getEntityId() == definition.getEntityId()) {
                    pairs.add(new MetricScopePair(key.getMetricId(),
                                                  new EntityDefinition(definition.getEntityType(), definition.getEntityId())));
                }
            }
        }
        return pairs;
    }

    public long getTotalNumberOfMetricScopePairs() {
        long total = 0;
        for (EntityIdMetricIdKeyedCache<CacheableMetricEntry> map : maps.values()) {
            total += map.size();
        }
        return total;
    }

    public void clear() {
        for (EntityIdMetricIdKeyedCache<CacheableMetricEntry> map : maps.values()) {
            map.clear();
        }
    }
}
