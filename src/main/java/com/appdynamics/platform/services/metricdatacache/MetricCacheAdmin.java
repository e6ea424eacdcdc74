package com.appdynamics.platform.services.metricdatacache;

import com.appdynamics.platform.services.metricdatacache.dto.MetricDataCache;

import java.util.List;

/**
 * Inspection of a metric data cache.
 */
public interface MetricCacheAdmin<T extends Number> {

    CacheInfo getDebugInfo();

    int getTimeUnitsCount();

    long getMemoryUsageInBytes();

    /**
     * Every cached time unit of the metric of the entity.
     */
    List<MetricCacheEntry<T>> getAll(long metricId, MetricDataCache.EntityType entityType, long entityId);
}
