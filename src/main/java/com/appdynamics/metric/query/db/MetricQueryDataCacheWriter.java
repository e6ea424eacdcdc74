/*
 * Feeds the minute values that agents report into the local minute cache, taking either a
 * ProcessedPacket or a MetricCollection. Both addAgentMetricMinute overloads reduce their input to
 * one call per metric carrying node, tier and application ids. Each id is then checked on its own
 * and written as a separate cache entry, so one reported value can be written up to three times. A
 * scope whose id is zero or less, or that the predicate rejects for the metric, is skipped.
 */
package com.appdynamics.metric.query.db;

import com.appdynamics.dis.metrics.AnnotatedMetric;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.RawMetric;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.services.metricdatacache.MetricCache;
import com.appdynamics.platform.services.metricdatacache.dto.MetricDataCache;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

import java.util.function.BiPredicate;

/**
 * Writes the minute values that agents report into the minute cache. A value is written for the
 * node, and rolled into its tier and application, for each of these scopes the metric is
 * registered with the cache.
 */
public class MetricQueryDataCacheWriter {

    /**
     * Decides per metric id and scope, given as an entity definition, whether a value is written.
     */
    private final BiPredicate<Long, EntityDefinition> isMetricInCacheOrIsProcessed;
    private final LocalMetricCache minuteCache;
    private final IMetadataCache metadataCache;

    public MetricQueryDataCacheWriter(BiPredicate<Long, EntityDefinition> isMetricInCacheOrIsProcessed,
                                      MetricCache<Long> minuteCache, IMetadataCache metadataCache) {
        // Only LocalMetricCache offers the write call used below, so any other cache is refused at
        // construction rather than failing on the first value.
        if (!(minuteCache instanceof LocalMetricCache)) {
            throw new IllegalArgumentException("Unsupported minute cache: " + minuteCache);
        }
        this.isMetricInCacheOrIsProcessed = isMetricInCacheOrIsProcessed;
        this.minuteCache = (LocalMetricCache) minuteCache;
        this.metadataCache = metadataCache;
    }

    public void addAgentMetricMinute(int tsMin, ProcessedPacket processedPacket) {
        // A packet without metrics writes nothing.
        if (!processedPacket.hasMetrics()) {
            return;
        }
        ProcessedPacket.Metrics metrics = processedPacket.getMetrics();
        Node node = metrics.getNode();
        for (AnnotatedMetric metric : metrics.getMetricValuesList()) {
            RawMetric data = metric.getData();
            // min, max, sum, count and current are passed on unchanged to every scope.
            addValue(tsMin, data.getMetricId(), node.getId(), node.getTierId(), node.getAppId(),
                    data.getMin(), data.getMax(), data.getSum(), data.getCount(), data.getCurrent());
        }
    }

    public void addAgentMetricMinute(int tsMin, MetricCollection processedPacket) {
        for (MetricItem item : processedPacket.getMetrics()) {
            RawMetricValue value = item.getValue();
            addValue(tsMin, item.getMetricId(), processedPacket.getNodeId(), processedPacket.getApplicationComponentId(),
                    processedPacket.getApplicationId(), value.getMin(), value.getMax(), value.getSum(), value.getCount(),
                    value.getCurrent());
        }
    }

    private void addValue(int tsMin, long metricId, long nodeId, long tierId, long applicationId,
                          long min, long max, long sum, long count, long current) {
        // Node, tier and application are checked separately, so a metric accepted only at
        // application level is still written there.
        addValue(tsMin, metricId, EntityType.APPLICATION_COMPONENT_NODE, nodeId, min, max, sum, count, current);
        addValue(tsMin, metricId, EntityType.APPLICATION_COMPONENT, tierId, min, max, sum, count, current);
        addValue(tsMin, metricId, EntityType.APPLICATION, applicationId, min, max, sum, count, current);
    }

    private void addValue(int tsMin, long metricId, EntityType entityType, long entityId,
                          long min, long max, long sum, long count, long current) {
        // An id of zero or less marks a missing scope and is rejected before the predicate is
        // called.
        if (entityId <= 0 || !isMetricInCacheOrIsProcessed.test(metricId, new EntityDefinition(entityType, entityId))) {
            return;
        }
        MetricDataCache.EntityType cacheEntityType = MetricQueryDataCacheApi.convert(entityType);
        minuteCache.write(tsMin, metricId, cacheEntityType, entityId, min, max, sum, count, current, 1L);
    }

    public IMetadataCache getMetadataCache() {
        return metadataCache;
    }
}
