/*
 * Collects the metric and scope pairs that went idle in the metric query data cache, reading only
 * the one-minute cache. For each metric registered per entity type, a pair is reported when it was
 * registered before the idle cutoff and every minute slot from now back to the cutoff reads empty.
 * The purger only reports pairs and leaves removing them to its caller. The idle time is fixed
 * when createPurger reads it from the configuration.
 */
package com.appdynamics.metric.query.db;

import com.appdynamics.metadata.cache.EntityIdMetricIdKeyedCache;
import com.appdynamics.metadata.cache.EntityIdMetricIdTuple;
import com.appdynamics.metric.query.MetricQueryUtils;
import com.appdynamics.metric.query.config.MetricQueryConfiguration;
import com.appdynamics.platform.services.metricdatacache.MetricCache;
import com.appdynamics.platform.services.metricdatacache.MetricCacheEntry;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the metrics registered with the metric query data cache that went idle: registered
 * longer ago than the configured idle time and without any cached value within it.
 */
public class MetricCachePurger {

    private final MetricQueryDataCache metricQueryDataCache;
    /**
     * Idle time in minutes; zero or less turns collection off.
     */
    private final int idleMinutes;

    private MetricCachePurger(MetricQueryDataCache metricQueryDataCache, int idleMinutes) {
        this.metricQueryDataCache = metricQueryDataCache;
        this.idleMinutes = idleMinutes;
    }

    public static MetricCachePurger createPurger(MetricQueryDataCache metricQueryDataCache, MetricQueryConfiguration metricQueryConfiguration) {
        return new MetricCachePurger(metricQueryDataCache, metricQueryConfiguration.getMetricDataCacheIdleMetricPurgeMinutes());
    }

    public Set<MetricScopePair> collectMetricsToPurge() {
        Set<MetricScopePair> toPurge = new HashSet<>();
        MetricCache<Long> cache = metricQueryDataCache.getCache(MetricDataFrequency.ONE_MIN);
        // With no minute cache or with collection off, the result is an empty set.
        if (cache == null || idleMinutes <= 0) {
            return toPurge;
        }
        int nowMin = MetricQueryUtils.millisToMins(ClockUtils.getCurrentTime());
        int idleSinceMin = nowMin - idleMinutes;
        // The window holds idleMinutes + 1 minutes, newest first; at minute 1000 with 5 idle
        // minutes it holds 1000 down to 995.
        List<Integer> idleWindow = new ArrayList<>(idleMinutes + 1);
        for (int minute = nowMin; minute >= idleSinceMin; minute--) {
            idleWindow.add(minute);
        }
        for (Map.Entry<EntityType, EntityIdMetricIdKeyedCache<CacheableMetricEntry>> entry
                : metricQueryDataCache.getCachedMetricsMap().entrySet()) {
            EntityType entityType = entry.getKey();
            EntityIdMetricIdKeyedCache<CacheableMetricEntry> registered = entry.getValue();
            for (EntityIdMetricIdTuple key : registered.keySet()) {
                CacheableMetricEntry metricEntry = registered.get(key.getEntityId(), key.getMetricId());
                // An entry gone since the key set was read comes back null and is skipped; metrics
                // registered at or after the cutoff have not yet had the full idle time to receive
                // data.
                if (metricEntry == null || metricEntry.getRegistrationTimeMin() >= idleSinceMin) {
                    continue;
                }
                MetricCacheEntry<Long>[] values = cache.read(idleWindow, key.getMetricId(),
                        MetricQueryDataCacheApi.convert(entityType), key.getEntityId());
                if (!hasValue(values)) {
                    toPurge.add(new MetricScopePair(key.getMetricId(), new EntityDefinition(entityType, key.getEntityId())));
                }
            }
        }
        return toPurge;
    }

    /**
     * True at the first non-null slot; an empty array counts as no value.
     */
    private static boolean hasValue(MetricCacheEntry<Long>[] values) {
        for (MetricCacheEntry<Long> value : values) {
            if (value != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MetricCachePurger{idleMinutes=" + idleMinutes + '}';
    }
}
