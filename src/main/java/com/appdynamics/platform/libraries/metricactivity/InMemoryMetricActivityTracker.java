/*
 * Keeps, per entity type and id, a concurrent map from metric id to the latest activity time
 * recorded. recordActivity only moves a time forward, and getStaleMetrics compares the stored
 * times against a cutoff taken from the current clock. As a Guice singleton, one map per injector
 * serves all callers, and no method here removes entries.
 */
package com.appdynamics.platform.libraries.metricactivity;

import com.appdynamics.platform.libraries.metricactivity.api.MetricActivityTracker;
import com.google.inject.Singleton;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * MetricActivityTracker keeping the last activity time of each metric of each entity in memory.
 */
@Singleton
public class InMemoryMetricActivityTracker implements MetricActivityTracker<Long, Long> {

    /**
     * Map key pairing entity type and id; equals and hashCode cover both fields, and a null id is
     * allowed.
     */
    private static final class EntityKey {
        private final EntityType entityType;
        private final Long entityId;

        private EntityKey(EntityType entityType, Long entityId) {
            this.entityType = entityType;
            this.entityId = entityId;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof EntityKey)) {
                return false;
            }
            EntityKey that = (EntityKey) o;
            return entityType == that.entityType && Objects.equals(entityId, that.entityId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(entityType, entityId);
        }
    }

    private final Map<EntityKey, Map<Long, Long>> lastActivity = new ConcurrentHashMap<>();

    @Override
    public void recordActivity(EntityType entityType, Long entityId, Long metricId, long timeMillis) {
        // computeIfAbsent creates the inner map atomically, and merging with Math::max keeps the
        // later time: recording 1000 and then 900 leaves 1000. A null metric id is rejected by
        // ConcurrentHashMap.
        lastActivity.computeIfAbsent(new EntityKey(entityType, entityId), k -> new ConcurrentHashMap<>())
                .merge(metricId, timeMillis, Math::max);
    }

    @Override
    public Set<Long> getStaleMetrics(EntityType entityType, Long entityId, Set<Long> metricIds, int hoursStale) {
        Set<Long> stale = new HashSet<>();
        Map<Long, Long> activity = lastActivity.get(new EntityKey(entityType, entityId));
        if (activity == null) {
            return stale;
        }
        // With hoursStale 2, the cutoff is now minus 7,200,000 ms. The comparison below is strict,
        // so a time equal to the cutoff is not stale.
        long staleBefore = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursStale);
        for (Long metricId : metricIds) {
            // Metrics never recorded for the entity are left out, just as all metrics of an
            // unknown entity are above.
            Long lastActive = activity.get(metricId);
            if (lastActive != null && lastActive < staleBefore) {
                stale.add(metricId);
            }
        }
        return stale;
    }
}
