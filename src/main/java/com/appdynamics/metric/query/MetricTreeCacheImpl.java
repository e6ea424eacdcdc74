/*
 * Keeps one metric tree per configuration map key in a Guava loading cache, where an entry expires
 * after 30 minutes without reads or writes. On a miss, get loads the tree through buildTree.
 * buildTree asks the config map service for the key's metric ids, fetches their protos from the
 * metadata service and passes them to the tree builder of the interface. getIfPresent never loads.
 * invalidateApplications drops every key of the given applications, so the next get rebuilds it.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Builds the metric tree of a configuration map key from the metrics the configuration map
 * names, and keeps it until it is invalidated or unused for {@value #EXPIRE_MINUTES} minutes.
 */
@Singleton
public class MetricTreeCacheImpl implements MetricTreeCache {

    static final int EXPIRE_MINUTES = 30;
    static final String SIZE_METRIC = "JVM|Caches|Metric Tree Cache|Count";

    private final MetricConfigMapService metricConfigMapService;
    private final MetricMetadataService metricMetadataService;
    /**
     * Guava makes concurrent gets of one missing key wait for a single load.
     */
    private final LoadingCache<MetricQueryConfigMapKey, MetricNode> trees;

    @Inject
    public MetricTreeCacheImpl(MetricConfigMapService metricConfigMapService, MetricMetadataService metricMetadataService) {
        this.metricConfigMapService = metricConfigMapService;
        this.metricMetadataService = metricMetadataService;
        this.trees = CacheBuilder.newBuilder()
                .expireAfterAccess(EXPIRE_MINUTES, TimeUnit.MINUTES)
                .build(new CacheLoader<MetricQueryConfigMapKey, MetricNode>() {
                    @Override
                    public MetricNode load(MetricQueryConfigMapKey key) {
                        return buildTree(key);
                    }
                });
    }

    @Override
    public MetricNode get(MetricQueryConfigMapKey key) {
        // getUnchecked rethrows a failure of buildTree as an unchecked exception and caches
        // nothing for the key.
        return trees.getUnchecked(key);
    }

    @Override
    public MetricNode getIfPresent(MetricQueryConfigMapKey key) {
        return trees.getIfPresent(key);
    }

    @Override
    public void invalidateApplications(Set<Long> applicationIds) {
        // Removing through the asMap key view removes the cache entries themselves.
        trees.asMap().keySet().removeIf(key -> applicationIds.contains(key.getApplicationId()));
    }

    @Override
    public void cleanup() {
        trees.cleanUp();
    }

    @Override
    public void reportMetrics() {
        // Guava's size is approximate and may still count expired entries until cleanup runs.
        AgentReportingHelper.reportAverageMetric(SIZE_METRIC, trees.size());
    }

    private MetricNode buildTree(MetricQueryConfigMapKey key) {
        // The ids are copied into a list because getMetricsProtos takes a List.
        List<Long> metricIds = new ArrayList<>(metricConfigMapService.getMetrics(key));
        List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(metricIds);
        return MetricTreeCache.buildMetricTree(key.getApplicationId(), metrics);
    }
}
