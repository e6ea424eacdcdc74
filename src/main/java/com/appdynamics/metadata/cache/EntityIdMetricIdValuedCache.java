/*
 * Reverse cache from an arbitrary key to an (entityId, metricId) tuple, backed by a
 * ConcurrentHashMap. Bulk deletion walks every stored tuple, so its cost grows with the number of
 * entries.
 */
package com.appdynamics.metadata.cache;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EntityIdMetricIdValuedCache<T> {
    private final Map<T, EntityIdMetricIdTuple> map = new ConcurrentHashMap<>();

    public EntityIdMetricIdValuedCache() {
    }

    /**
     * Returns the tuple previously stored under the key, or null if there was none; a null key
     * throws because ConcurrentHashMap rejects it.
     */
    public EntityIdMetricIdTuple put(T key, long entityId, long metric) {
        EntityIdMetricIdTuple value = new EntityIdMetricIdTuple(entityId, metric);

        return map.put(key, value);
    }

    public EntityIdMetricIdTuple get(T key) {
        return map.get(key);
    }

    public void deleteMatchingEntities(Set<Long> entityIds) {
        for (Iterator<EntityIdMetricIdTuple> iterator = map.values().iterator(); iterator.hasNext(); ) {
            EntityIdMetricIdTuple key = iterator.next();

            if (entityIds.contains(key.getEntityId())) {
                // Removing through the values-view iterator deletes the whole mapping, including
                // its key.
                iterator.remove();
            }
        }
    }

    public void deleteMatchingMetrics(Set<Long> metrics) {
        for (Iterator<EntityIdMetricIdTuple> iterator = map.values().iterator(); iterator.hasNext(); ) {
            EntityIdMetricIdTuple key = iterator.next();

            if (metrics.contains(key.getMetricId())) {
                iterator.remove();
            }
        }
    }
}
