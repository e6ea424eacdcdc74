package com.appdynamics.alerting.healthrules.metriccache;

import com.appdynamics.dis.metrics.ProcessedPacket;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import java.util.List;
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

    void clearCache();

    void updateApmToSimNodeMapping(long id);

    void onMetricsDelete(long applicationId, Set<Long> metricIds);

    void onApplicationComponentNodeDelete(List<Long> applicationIds, Set<Long> nodeIds);

    void reportMetrics();

    void onApplicationComponentDelete(long applicationId, long tierId);
}
