/*
 * Holds one minute-sorted series per metric and scope (node, tier or application), filled from
 * agent packets or metric collections. Each value goes to its node and is also rolled into its
 * tier and application series, and values for the same minute and series are combined by rollup.
 * Each put trims that series back from its newest minute. Readers find a series by scope and
 * metric only; the application id in the key serves the delete handlers, and a SIM node remap
 * moves node series to the new node id.
 */
package com.appdynamics.alerting.healthrules.metriccache;

import com.appdynamics.alerting.healthrules.processor.HealthRuleMetricCache;
import com.appdynamics.controller.api.sim.metrics.IApmMetricToSimMetricMapper;
import com.appdynamics.dis.metrics.AnnotatedMetric;
import com.appdynamics.dis.metrics.Node;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.RawMetric;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the minute values of the last minutes that agents reported, for the health rules to be
 * evaluated on. A value is kept for its node and rolled into the node's tier and application.
 * Minutes older than the retention window are dropped as newer minutes arrive.
 */
@Singleton
public class HealthRuleMetricDataCacheImpl implements HealthRuleMetricDataCache, HealthRuleMetricCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthRuleMetricDataCacheImpl.class);

    static final String RETENTION_MINUTES_PROPERTY = "health.rule.metric.data.cache.retention.minutes";
    /**
     * Path under which reportMetrics publishes the number of cached series.
     */
    static final String METRIC_COUNT_METRIC_PATH = "Health Rules|Metric Data Cache|Metric Count";

    /**
     * Minutes kept per metric; read once from a system property, 60 by default.
     */
    private static final int RETENTION_MINUTES = Integer.getInteger(RETENTION_MINUTES_PROPERTY, 60);

    /**
     * One series per Key; put creates each as a ConcurrentSkipListMap, so minutes stay sorted and
     * can be ranged and trimmed concurrently.
     */
    private final ConcurrentMap<Key, NavigableMap<Integer, RawMetricValue>> values = new ConcurrentHashMap<>();

    /**
     * SIM node last seen for each APM node whose mapping was updated.
     */
    private final ConcurrentMap<Long, Long> apmNodeToSimNode = new ConcurrentHashMap<>();

    @Override
    public void addAgentMetricMinute(int tsMin, ProcessedPacket packet) {
        if (!packet.hasMetrics()) {
            return;
        }
        ProcessedPacket.Metrics metrics = packet.getMetrics();
        Node node = metrics.getNode();
        // Every value in the packet belongs to the packet's single node, so the node, tier and app
        // ids come from the node, not from the metric.
        for (AnnotatedMetric metric : metrics.getMetricValuesList()) {
            RawMetric data = metric.getData();
            addValue(tsMin, data.getMetricId(), node.getId(), node.getTierId(), node.getAppId(),
                    new RawMetricValue(data.getSum(), data.getCount(), data.getMin(), data.getMax(), data.getCurrent()));
        }
    }

    @Override
    public void addAgentMetricMinute(int tsMin, MetricCollection coll) {
        // Items without a value are skipped; each other value is passed on as a new RawMetricValue
        // built from it.
        for (MetricItem item : coll.getMetrics()) {
            RawMetricValue value = item.getValue();
            if (value != null) {
                addValue(tsMin, item.getMetricId(), coll.getNodeId(), coll.getApplicationComponentId(),
                        coll.getApplicationId(), new RawMetricValue(value));
            }
        }
    }

    @Override
    public boolean isMetricCached(EntityType entityType, long entityId, long metricId) {
        // The key's application id is passed as 0 because Key equality ignores it; a series that
        // exists but holds no minutes reports false.
        NavigableMap<Integer, RawMetricValue> minutes = values.get(new Key(0L, entityType, entityId, metricId));
        return minutes != null && !minutes.isEmpty();
    }

    @Override
    public NavigableMap<Integer, RawMetricValue> getMinuteValues(EntityType entityType, long entityId, long metricId,
                                                                 int fromMin, int toMin) {
        NavigableMap<Integer, RawMetricValue> minutes = values.get(new Key(0L, entityType, entityId, metricId));
        if (minutes == null) {
            return Collections.emptyNavigableMap();
        }
        // Both ends are inclusive, so fromMin 100 and toMin 102 return up to three minutes; the
        // result is a read-only view of the live series, so later puts and trims show through it,
        // and fromMin above toMin throws IllegalArgumentException.
        return Collections.unmodifiableNavigableMap(minutes.subMap(fromMin, true, toMin, true));
    }

    @Override
    public void clearCache() {
        values.clear();
        // The node mapping is cleared too, so the next mapping update only records a SIM node and
        // moves nothing.
        apmNodeToSimNode.clear();
    }

    /**
     * Moves the values cached for the SIM node formerly mapped to the given APM node to the SIM
     * node it maps to now. The mapper is looked up when a mapping changes, which happens only
     * while SIM metric deduplication is on.
     */
    @Override
    public void updateApmToSimNodeMapping(long id) {
        IApmMetricToSimMetricMapper apmMetricToSimMetricMapper =
                GuiceEJBInjectorHolder.getInjector().getInstance(IApmMetricToSimMetricMapper.class);
        long simNodeId = apmMetricToSimMetricMapper.getSimNodeIdByApmNodeId(id);
        // -1 from the mapper means the APM node has no SIM node; nothing is recorded then.
        if (simNodeId == -1) {
            return;
        }
        Long oldSimNodeId = apmNodeToSimNode.put(id, simNodeId);
        // The first mapping seen for an APM node is only recorded, and an unchanged one needs no
        // move; values move only when the SIM node id differs from the one last recorded.
        if (oldSimNodeId == null || oldSimNodeId == simNodeId) {
            return;
        }
        LOGGER.debug("Moving cached health rule metric data of SIM node {} to SIM node {} (APM node {})",
                oldSimNodeId, simNodeId, id);
        // Removing while iterating the key set is allowed on a ConcurrentHashMap; only node-scope
        // series of the old SIM node move, while tier and application series stay as they are.
        for (Key key : values.keySet()) {
            if (key.entityType == EntityType.APPLICATION_COMPONENT_NODE && key.entityId == oldSimNodeId) {
                NavigableMap<Integer, RawMetricValue> minutes = values.remove(key);
                if (minutes != null) {
                    // If the new SIM node has no series for the metric, the moved map is stored as
                    // is; otherwise the moved minutes are rolled into the existing series minute
                    // by minute, with no retention trim.
                    values.merge(new Key(key.applicationId, key.entityType, simNodeId, key.metricId), minutes,
                            (current, moved) -> {
                                moved.forEach((min, value) -> current.merge(min, value, HealthRuleMetricDataCacheImpl::rollup));
                                return current;
                            });
                }
            }
        }
    }

    @Override
    public void onMetricsDelete(long applicationId, Set<Long> metricIds) {
        // Only series whose key carries this application id are removed, in every scope.
        values.keySet().removeIf(key -> key.applicationId == applicationId && metricIds.contains(key.metricId));
    }

    /**
     * Drops the values held for the deleted metrics, in every application and scope.
     */
    @Override
    public void removeMetrics(Set<Long> metricIds) {
        values.keySet().removeIf(key -> metricIds.contains(key.metricId));
    }

    @Override
    public void onApplicationComponentNodeDelete(List<Long> applicationIds, Set<Long> nodeIds) {
        // Only node-scope series go; tier and application series keep what those nodes
        // contributed. A null or empty application list matches every application.
        values.keySet().removeIf(key -> key.entityType == EntityType.APPLICATION_COMPONENT_NODE
                && nodeIds.contains(key.entityId)
                && (applicationIds == null || applicationIds.isEmpty() || applicationIds.contains(key.applicationId)));
    }

    @Override
    public void onApplicationComponentDelete(long applicationId, long tierId) {
        // Only the tier-scope series of that tier in that application are removed; node and
        // application series remain.
        values.keySet().removeIf(key -> key.entityType == EntityType.APPLICATION_COMPONENT && key.entityId == tierId
                && key.applicationId == applicationId);
    }

    @Override
    public void reportMetrics() {
        // Counts series, one per scope and metric, not the minutes held in them.
        AgentReportingHelper.reportObservedMetric(METRIC_COUNT_METRIC_PATH, values.size());
    }

    private void addValue(int tsMin, long metricId, long nodeId, long tierId, long appId, RawMetricValue value) {
        // An id of zero or less skips that scope: a value with node 0, tier 5 and app 2 is kept
        // only for tier 5 and app 2.
        if (nodeId > 0) {
            put(new Key(appId, EntityType.APPLICATION_COMPONENT_NODE, nodeId, metricId), tsMin, value);
        }
        if (tierId > 0) {
            // Tier and application series each get their own RawMetricValue instance, built from
            // the node's.
            put(new Key(appId, EntityType.APPLICATION_COMPONENT, tierId, metricId), tsMin, new RawMetricValue(value));
        }
        if (appId > 0) {
            put(new Key(appId, EntityType.APPLICATION, appId, metricId), tsMin, new RawMetricValue(value));
        }
    }

    private void put(Key key, int tsMin, RawMetricValue value) {
        NavigableMap<Integer, RawMetricValue> minutes = values.computeIfAbsent(key, k -> new ConcurrentSkipListMap<>());
        // A second value for the same minute and series is combined with rollup instead of
        // replacing the first.
        minutes.merge(tsMin, value, HealthRuleMetricDataCacheImpl::rollup);
        // Drops every minute at or below the newest minus the retention: with newest minute 1000
        // and the default 60, minutes up to 940 go and 941 to 1000 stay. A late value older than
        // that window is removed right after being added.
        minutes.headMap(minutes.lastKey() - RETENTION_MINUTES, true).clear();
    }

    /**
     * Adds a value reported for the same minute and scope by another node, or again by the same.
     */
    private static RawMetricValue rollup(RawMetricValue current, RawMetricValue added) {
        // Builds a new value instead of changing current, so maps and views that hold current see
        // no change.
        RawMetricValue sum = new RawMetricValue(current);
        sum.setSum(current.getSum() + added.getSum());
        sum.setCount(current.getCount() + added.getCount());
        // Example: current sum 10, count 2, min 3, max 7 and added sum 5, count 1, min 5, max 5
        // give sum 15, count 3, min 3, max 7.
        sum.setMin(Math.min(current.getMin(), added.getMin()));
        sum.setMax(Math.max(current.getMax(), added.getMax()));
        // Current values are added as well, as for a scope covering several nodes.
        sum.setCurrent(current.getCurrent() + added.getCurrent());
        return sum;
    }

    /**
     * The application id does not take part in equality, so values can be looked up by scope
     * and metric alone; it is kept to remove the values of one application.
     */
    private static final class Key {
        private final long applicationId;
        private final EntityType entityType;
        private final long entityId;
        private final long metricId;

        private Key(long applicationId, EntityType entityType, long entityId, long metricId) {
            this.applicationId = applicationId;
            this.entityType = entityType;
            this.entityId = entityId;
            this.metricId = metricId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Key other = (Key) o;
            return entityId == other.entityId && metricId == other.metricId && entityType == other.entityType;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equality uses, leaving out the application id so
            // that equal keys share one bucket.
            return Objects.hash(entityType, entityId, metricId);
        }
    }
}
