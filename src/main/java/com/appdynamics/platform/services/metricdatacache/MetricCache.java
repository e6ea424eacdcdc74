package com.appdynamics.platform.services.metricdatacache;

import com.appdynamics.platform.services.metricdatacache.dto.MetricDataCache;

import java.util.List;

/**
 * Cache of the recent metric values of the entities, by time unit.
 */
public interface MetricCache<T extends Number> {

    /**
     * The entries of the metric of the entity for the given time units, in the same order; a time
     * unit without data gives a null element.
     */
    MetricCacheEntry<T>[] read(List<Integer> timeUnits, long metricId, MetricDataCache.EntityType entityType, long entityId);

    /**
     * Drops every cached value of the metric of the entity.
     */
    void delete(long metricId, MetricDataCache.EntityType entityType, long entityId);

    CacheInfo getDebugInfo();

    /**
     * Number of time units the cache holds.
     */
    int getTimeUnitsCount();

    MetricCacheAdmin<T> getAdmin();
}
