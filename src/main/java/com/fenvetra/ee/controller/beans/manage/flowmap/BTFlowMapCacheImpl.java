/*
 * Keeps a bounded record of which business transactions have flow map metrics loaded and which
 * metric/scope pairs count as cacheable. A Guava cache maps each BT id to its set of pairs, while
 * a concurrent set holds the pairs gathered from loaded BTs plus any added directly; membership
 * checks read only that set. Loading runs on an injected executor, so asyncLoadBTMetricData
 * returns before the entry exists, and isLoadingMetricData reports pending or running work.
 * Removals from the bounded cache go to an asynchronous removal listener on the same executor, and
 * removeBT and clearCache drop entries explicitly.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.RuntimeExecutorConfig;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalListeners;
import com.google.common.cache.RemovalNotification;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.inject.Named;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BTFlowMapCacheImpl implements BTFlowMapCache {

    private final static Logger log = LoggerFactory.getLogger(BTFlowMapCacheImpl.class);
    static final String BT_FLOWMAP_CACHE = "bt-flowmap-cache";

    /**
     * Maps each BT id to the pairs loaded for it. Its size is bounded by the controller flag read
     * at construction.
     */
    private final Cache<Long, Set<MetricScopePair>> btVsMetricIds;
    /**
     * Flat set of pairs used for membership checks. It is backed by ConcurrentHashMap so loader
     * threads and query threads can use it at the same time.
     */
    private final Set<MetricScopePair> cachedMetricIds;
    final private ExecutorService executorService;
    final private RuntimeExecutorConfig runtimeExecutorConfig;
    final private IMetadataCache metadataCache;

    @Inject
    BTFlowMapCacheImpl(IMetadataCache metadataCache,
                       @Named(BT_FLOWMAP_CACHE) ExecutorService executorService,
                       ExecutorRegistry executorRegistry) {
        this.metadataCache = metadataCache;
        this.executorService = executorService;
        // This config supplies the active-thread count and queue that isLoadingMetricData and
        // getDebugInfo read.
        this.runtimeExecutorConfig = executorRegistry.getRuntimeExecutorConfig(BT_FLOWMAP_CACHE);
        // Once maximumSize is exceeded, Guava evicts entries. The listener also fires for
        // invalidate and invalidateAll, and it runs on executorService rather than on the thread
        // that caused the removal.
        btVsMetricIds = CacheBuilder.newBuilder()
                .maximumSize(ControllerFlags.getInstance().getBtFlowMapCacheSize())
                .removalListener(RemovalListeners.asynchronous(new RemovalListener<Long, Set<MetricScopePair>>() {
                    @Override
                    public void onRemoval(RemovalNotification<Long, Set<MetricScopePair>> notification) {
                        if (log.isDebugEnabled()) {
                            log.debug("Removed BT: " + notification.getKey() + " from cache with cause: " + notification.getCause());
                            log.debug(getDebugInfo());
                        }
                        removeMetricsFromMetricCache(notification.getValue());
                    }
                },executorService)
                )
                .build();

        this.cachedMetricIds = Collections.newSetFromMap(new ConcurrentHashMap<MetricScopePair, Boolean>());
    }

    /**
     * Exact-match lookup. Unlike isCacheableMetric, it does not retry with an application scope,
     * so no metadata lookup is made.
     */
    public boolean isCacheableMetricOptimized(MetricScopePair metricScopePair) {
        return cachedMetricIds.contains(metricScopePair);
    }

    /**
     * A pair counts as cacheable if it is in the flat set as given, or in the form returned by
     * getApplicationScope when its scope is a node or tier of a known application.
     */
    public boolean isCacheableMetric(MetricScopePair metricScopePair) {
        boolean isCached = cachedMetricIds.contains(metricScopePair) ||
                cachedMetricIds.contains(getApplicationScope(metricScopePair));
        if (log.isDebugEnabled()) {
            log.debug(metricScopePair.toString() + ", isCached: " + isCached);
        }
        return isCached;
    }

    @Override
    public void addToCacheableMetrics(Set<MetricScopePair> metricScopePairs) {
        // These pairs are not tied to any BT id in btVsMetricIds, and clearCache is the call here
        // that empties them.
        this.cachedMetricIds.addAll(metricScopePairs);
    }

    /**
     * Returns the input unchanged in several cases: the scope is missing or has entity id 0, it is
     * neither a node nor a tier, the metadata cache finds no application, or the lookup throws.
     * Lookup failures are logged at debug level and swallowed, so they do not fail the membership
     * check. A null argument does throw IllegalArgumentException.
     */
    private MetricScopePair getApplicationScope(MetricScopePair metricScopePair) {
        Preconditions.checkArgument(metricScopePair != null, "metricScopePair is null");
        // Entity id 0 is treated as no concrete entity, so there is nothing to map.
        if (metricScopePair.getScope() == null || metricScopePair.getScope().getEntityId() == 0) return metricScopePair;
        final long entityId = metricScopePair.getScope().getEntityId();
        EntityType entityType = metricScopePair.getScope().getEntityType();
        if (entityType == EntityType.APPLICATION_COMPONENT_NODE) {
            try {
                ApplicationProto.Application appForNode = metadataCache.getApplicationForNode(entityId);
                if (appForNode == null) {
                    return metricScopePair;
                }
                // A node, or a tier in the branch below, is replaced by a pair built from the
                // owning application's id with an APPLICATION entity definition.
                long appId = appForNode.getId();
                EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, appId);
                return new MetricScopePair(appId, appEntityDef);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("ID000345 Error creating appEntityDef for node : " + entityId + " Error is : " + e.getMessage());
                }
                return metricScopePair;
            }
        } else if (entityType == EntityType.APPLICATION_COMPONENT) {
            try {
                ApplicationProto.Application appForTier = metadataCache.getApplicationForTier(entityId);
                if (appForTier == null) {
                    return metricScopePair;
                }
                long appId = appForTier.getId();
                EntityDefinition appEntityDef = new EntityDefinition(EntityType.APPLICATION, appId);
                return new MetricScopePair(appId, appEntityDef);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("ID000345 Error creating appEntityDef for tier : " + entityId + " Error is : " + e.getMessage());
                }
                return metricScopePair;
            }
        } else {
            return metricScopePair;
        }
    }

    @Override
    public boolean isCachedBt(final long btId) {
        // getIfPresent does not start a load, and an absent set and an empty set both count as not
        // cached. A BT whose async load is still queued therefore reads as not cached.
        final boolean isCached = !CollectionUtils.isEmpty(btVsMetricIds.getIfPresent(btId));
        if (log.isDebugEnabled()) {
            log.debug(getDebugInfo());
            log.debug("BT id: " + btId + ", isCached: " + isCached);
        }
        return isCached;
    }

    @Override
    public void asyncLoadBTMetricData(final long btId, final long appId, final long[] metricIds) {
        // Submission returns at once. The task uses Cache.get with a loader, so concurrent loads
        // for the same BT id run the loader once, and a later call for an id already present
        // reuses the entry without rebuilding it.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    btVsMetricIds.get(btId, new Callable<Set<MetricScopePair>>() {
                        @Override
                        public Set<MetricScopePair> call() throws Exception {
                            // Every metric id is scoped to the application. For example, metricIds
                            // {5, 9} with appId 3 give pairs (5, APPLICATION 3) and (9,
                            // APPLICATION 3), and duplicate ids collapse in the set.
                            Set<MetricScopePair> metricScopePairs = Collections.newSetFromMap(new ConcurrentHashMap<MetricScopePair, Boolean>());
                            for (long metricId : metricIds) {
                                metricScopePairs.add(new MetricScopePair(metricId,
                                                new EntityDefinition(EntityType.APPLICATION, appId)
                                ));
                            }
                            // The flat set is filled inside the loader, so it changes only when a
                            // new entry is actually created.
                            cachedMetricIds.addAll(metricScopePairs);
                            return metricScopePairs;
                        }
                    });
                } catch (Exception e) {
                    // Loader failures arrive wrapped by Guava. They are logged at warn level, and
                    // the task still logs its completion afterwards.
                    log.warn("Error loading metric data for BT id: " + btId + " " + e.getMessage());
                }
                log.info("Finished loading metric data for BT id: " + btId);
            }
        });
        log.info("Added task to load metric data for BT id: " + btId);
    }

    @Override
    public void removeBT(long btId) {
        // For an unknown id nothing changes apart from the debug log.
        final Set<MetricScopePair> pairs = btVsMetricIds.getIfPresent(btId);
        if (pairs != null) {
            btVsMetricIds.invalidate(btId);
            // Pairs are removed from the flat set by value, so a pair also listed under another BT
            // id leaves the set too.
            cachedMetricIds.removeAll(pairs);
            removeMetricsFromMetricCache(pairs);
        }
        if (log.isDebugEnabled()) {
            log.debug("Removed BT id: " + btId + " from cache.");
        }
    }

    @Override
    public void clearCache() {
        // All BT entries are invalidated in btVsMetricIds, and the cacheable-pair set is emptied
        // here.
        removeMetricsFromMetricCache(btVsMetricIds.asMap().values());
        btVsMetricIds.invalidateAll();
        cachedMetricIds.clear();
        if (log.isDebugEnabled()) {
            log.debug("Cleared cache contents.");
        }
    }

    @Override
    public boolean isLoadingMetricData() {
        // True while any load task is running or waiting in the executor's queue.
        return runtimeExecutorConfig.getActiveCount() > 0 || runtimeExecutorConfig.getQueue().size() > 0;
    }

    private void removeMetricsFromMetricCache(Set<MetricScopePair> metricScopePairs) {
        Collection<Set<MetricScopePair>> metricScopePairsCollection = new ArrayList<>();
        metricScopePairsCollection.add(metricScopePairs);
        removeMetricsFromMetricCache(metricScopePairsCollection);
    }

    private void removeMetricsFromMetricCache(Collection<Set<MetricScopePair>> metricScopePairsCollection) {
      //for now this is an empty no-op
    }

    /**
     * Snapshot of the cache and executor sizes, built for the debug log lines.
     */
    private String getDebugInfo() {
        StringBuilder builder = new StringBuilder();
        builder.append("BTFlowMapCache: {")
                .append(" btVsMetricIds.size: ").append(btVsMetricIds.size())
                .append(", cached BT ids: ").append(btVsMetricIds.asMap().keySet())
                .append(", cachedMetricIds.size: ").append(cachedMetricIds.size())
                .append(", executorSvc.activeThreadCount: ").append(runtimeExecutorConfig.getActiveCount())
                .append(", executorSvc.queueSize: ").append(runtimeExecutorConfig.getQueue().size())
                .append(" }");
        return builder.toString();
    }
}
