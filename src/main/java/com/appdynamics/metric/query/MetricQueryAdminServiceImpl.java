/*
 * Owns one Redis-backed cache of metric protos keyed by id and loads cache misses through the
 * metric metadata service. The cache reference is volatile and is replaced wholesale whenever a
 * cache setting changes. Put, invalidate, nuke, stats and reporting all act on whichever instance
 * is current. The Redis store passed to resetMetadataRedisStores is remembered, so later rebuilds
 * attach to the same store. setConfigurationItem persists an item through the configuration
 * manager and then applies it to the running service.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.cache.entitycache.CacheKeyFamily;
import com.appdynamics.metadata.cache.entitycache.VerificationFactorGetterFactory;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.platform.services.cache.CacheKeyspace;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.cache.RedisStoreBackedCache;
import com.appdynamics.platform.services.cache.Stats;
import com.appdynamics.platform.services.cache.VerificationFactorGetter;
import com.appdynamics.platform.services.cache.redis.RedisCacheStore;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Owns the metric metadata cache (metric protos by id, loaded through the metric metadata service
 * and shared through the Redis store when there is one) and applies configuration changes of the
 * metric query service.
 */
@Singleton
public class MetricQueryAdminServiceImpl implements MetricQueryAdminService {

    private static final Logger LOGGER = Logger.getLogger(MetricQueryAdminServiceImpl.class.getName());

    static final String METRICS_CACHE_NAME = "Metrics";
    static final String CACHE_IMPL_TYPE = "appdynamics.controller.cache.implementation.type";
    static final String CACHE_VERIF_FACTOR = "appdynamics.controller.metadata.cache.verification.factor";
    static final String CACHE_EXPIR_SECS = "appdynamics.controller.metadata.cache.expiration.secs";
    static final int DEFAULT_CACHE_EXPIRATION_SECS = 3600;

    private static final CacheObjectKeyBucket METRIC_BUCKET = CacheObjectKeyBucket.newInstance(
            CacheKeyspace.CONTROLLER_METADATA, CacheKeyFamily.METRIC.getFamily(), CacheKeyFamily.METRIC.getVersion(),
            CacheObjectKeyBucket.Size.HUGE, CacheObjectKeyBucket.Life.LONG);

    private final MetricMetadataService metricMetadataService;
    private final IConfigurationManager configurationManager;
    /**
     * Both fields are volatile so reader threads see a newly assigned store or cache without
     * locking. Assignments outside the constructor happen only in the synchronized reset methods.
     */
    private volatile RedisCacheStore cacheStore;
    private volatile RedisStoreBackedCache<Long, MetricProto.Metric> metricsCache;

    @Inject
    public MetricQueryAdminServiceImpl(MetricMetadataService metricMetadataService, IConfigurationManager configurationManager) {
        this.metricMetadataService = metricMetadataService;
        this.configurationManager = configurationManager;
        // the configured expiration and verification are read on the first reset, not while the
        // injector builds this
        this.metricsCache = buildMetricsCache(null, DEFAULT_CACHE_EXPIRATION_SECS, null);
    }

    @Override
    public List<Stats> getStatisticsFromCaches() {
        return Collections.singletonList(metricsCache.getStats());
    }

    @Override
    public void putMetricsIntoCache(Collection<MetricProto.Metric> metrics) {
        // Metrics are keyed by id, so a later metric with the same id overwrites an earlier one.
        // An empty collection passes an empty map to putAll.
        Map<Long, MetricProto.Metric> byId = new HashMap<>(metrics.size());
        for (MetricProto.Metric metric : metrics) {
            byId.put(metric.getId(), metric);
        }
        metricsCache.putAll(byId);
    }

    @Override
    public void invalidateMetricsFromCaches(Set<Long> metricIds) {
        metricsCache.invalidateAll(metricIds);
    }

    @Override
    public void nukeMetricMetadataCaches() {
        metricsCache.nuke();
    }

    @Override
    public synchronized void resetMetadataCaches() {
        // Builds a new cache from the remembered store, the configured expiration and the current
        // verification factor. The previous cache object is replaced rather than reconfigured.
        metricsCache = buildMetricsCache(cacheStore, getCacheExpirationSecs(), VerificationFactorGetterFactory.get());
    }

    @Override
    public synchronized void resetMetadataRedisStores(RedisCacheStore cacheStore) {
        // The store is saved before it is applied, so a later resetMetadataCaches builds on the
        // same store. Both methods are synchronized, so a rebuild cannot run between these two
        // steps.
        this.cacheStore = cacheStore;
        metricsCache.resetCacheStore(cacheStore);
    }

    @Override
    public Future<?> setConfigurationItem(boolean system, String name, String value) {
        try {
            // The item is applied at runtime only if persisting succeeds. Any exception, from
            // persisting or from applying, is returned as an exceptionally completed future
            // instead of being thrown. The work is synchronous, so the future is already complete
            // on return.
            configurationManager.setConfigurationValue(name, value);
            LOGGER.info("Stored " + (system ? "system" : "account") + " configuration item " + name + "=" + value);
            setConfigurationItemRuntime(name, value);
            return CompletableFuture.completedFuture(null);
        } catch (Exception e) {
            CompletableFuture<Object> failed = new CompletableFuture<>();
            failed.completeExceptionally(e);
            return failed;
        }
    }

    /**
     * A change of the cache implementation, verification factor or expiration rebuilds the metric
     * metadata cache; the items of the metric query configuration are read on each use, so they
     * apply from the next read on.
     */
    @Override
    public void setConfigurationItemRuntime(String name, String value) {
        // Only these three names rebuild the cache; other items are just logged.
        if (CACHE_IMPL_TYPE.equals(name) || CACHE_VERIF_FACTOR.equals(name) || CACHE_EXPIR_SECS.equals(name)) {
            resetMetadataCaches();
        }
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine("Applied metric query configuration item " + name + "=" + value);
        }
    }

    @Override
    public void reportMetrics() {
        metricsCache.reportStatsToAgent();
    }

    private RedisStoreBackedCache<Long, MetricProto.Metric> buildMetricsCache(RedisCacheStore store, int expirationSecs,
                                                                              VerificationFactorGetter verification) {
        return RedisStoreBackedCache.Builder.build(METRICS_CACHE_NAME, METRIC_BUCKET, store,
                MetricProto.Metric.PARSER, MetricProto.Metric.class, this::loadMetrics, expirationSecs,
                verification);
    }

    private Map<Long, MetricProto.Metric> loadMetrics(Set<Long> metricIds) {
        Map<Long, MetricProto.Metric> result = new HashMap<>(metricIds.size());
        // Ids whose Optional is empty are left out of the result, so the cache gets no entry for
        // them.
        for (Map.Entry<Long, Optional<MetricProto.Metric>> entry : metricMetadataService.getMetricsMapByIds(metricIds).entrySet()) {
            entry.getValue().ifPresent(metric -> result.put(entry.getKey(), metric));
        }
        return result;
    }

    private int getCacheExpirationSecs() {
        ConfigurationItem item = configurationManager.getConfigurationItem(CACHE_EXPIR_SECS);
        // A missing item, a null or blank value, or a non-numeric value falls back to 3600.
        // Whitespace is trimmed first, so " 600 " gives 600.
        if (item == null || item.getValue() == null || item.getValue().trim().isEmpty()) {
            return DEFAULT_CACHE_EXPIRATION_SECS;
        }
        try {
            return Integer.parseInt(item.getValue().trim());
        } catch (NumberFormatException e) {
            LOGGER.warning("Invalid value of " + CACHE_EXPIR_SECS + ": " + item.getValue());
            return DEFAULT_CACHE_EXPIRATION_SECS;
        }
    }
}
