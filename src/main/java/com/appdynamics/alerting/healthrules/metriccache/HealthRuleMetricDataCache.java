package com.appdynamics.alerting.healthrules.metriccache;

import com.appdynamics.dis.metrics.ProcessedPacket;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;

/**
 * Cache of the recent metric data that health rules are evaluated on.
 */
public interface HealthRuleMetricDataCache {
    /**
     * Holds the cache instance for code that is not injected.
     */
    final class Factory {

        public static volatile HealthRuleMetricDataCache store;

        private Factory() {
        }

        public static HealthRuleMetricDataCache getMetricDataCache() {
            return store;
        }
    }

    void addAgentMetricMinute(int tsMin, ProcessedPacket packet);

    void addAgentMetricMinute(int tsMin, MetricCollection coll);

    /**
     * @return whether values of the metric are held for the application, tier or node
     */
    boolean isMetricCached(EntityType entityType, long entityId, long metricId);

    /**
     * @return the held values of the metric for the application, tier or node, by minute since
     * the epoch, from fromMin to toMin inclusive
     */
    NavigableMap<Integer, RawMetricValue> getMinuteValues(EntityType entityType, long entityId, long metricId,
                                                          int fromMin, int toMin);

    void clearCache();

    void updateApmToSimNodeMapping(long id);

    void onMetricsDelete(long applicationId, Set<Long> metricIds);

    void onApplicationComponentNodeDelete(List<Long> applicationIds, Set<Long> nodeIds);

    void reportMetrics();

    void onApplicationComponentDelete(long applicationId, long tierId);
}
