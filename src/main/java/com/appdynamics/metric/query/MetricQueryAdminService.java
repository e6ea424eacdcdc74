package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.platform.services.cache.Stats;
import com.appdynamics.platform.services.cache.redis.RedisCacheStore;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Maintenance of the metric query service: its metadata caches and runtime configuration.
 */
public interface MetricQueryAdminService {

    List<Stats> getStatisticsFromCaches();

    void putMetricsIntoCache(Collection<MetricProto.Metric> metrics);

    void invalidateMetricsFromCaches(Set<Long> metricIds);

    /** Empties the metric metadata caches. */
    void nukeMetricMetadataCaches();

    /** Recreates the metadata caches with their current settings. */
    void resetMetadataCaches();

    /** Moves the metadata caches onto the given Redis store; null means no Redis store. */
    void resetMetadataRedisStores(RedisCacheStore cacheStore);

    /**
     * Persists a configuration item; the flag marks it as an account-independent system item. The
     * returned future completes once the item is stored.
     */
    Future<?> setConfigurationItem(boolean system, String name, String value);

    /** Applies a configuration item to the running service without persisting it. */
    void setConfigurationItemRuntime(String name, String value);

    void reportMetrics();
}
