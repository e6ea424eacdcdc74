/*
 * Feeds each processed metric packet from the pipeline into two in-memory per-minute caches: the
 * injected metric query cache and the health-rule metric cache from its static factory. Both
 * caches receive the same packet under the same minute key.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.appdynamics.dis.metrics.ProcessedPacket;
import com.appdynamics.dis.metrics.TimeFunctions;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * Thin wrapper around memory cache to be hooked into the main pipeline
 */
@Singleton
public class CacheListener extends AbstractMetricPacketStreamListener {

    private final MetricQueryDataCache metricQueryDataCache;


    @Inject
    CacheListener(MetricQueryDataCache metricQueryDataCache) {
        this.metricQueryDataCache = metricQueryDataCache;
    }

    @VisibleForTesting
    HealthRuleMetricDataCache getHealthRuleMetricDataMemoryStore() {
        return HealthRuleMetricDataCache.Factory.getMetricDataCache();
    }

    @Override
    public void notifyOrAdd(List<ProcessedPacket> packetCollection) {
        for (ProcessedPacket packet : packetCollection) {
            // The packet's millisecond timestamp is reduced to a minute number, so both caches
            // bucket the packet under the identical minute.
            int tsMin = TimeFunctions.milliToMin(packet.getMetricTimeStamp());
            metricQueryDataCache.addAgentMetricMinute(tsMin, packet);
            // The health-rule store is fetched through the overridable accessor on every packet
            // rather than held in a field, so a test subclass can substitute it.
            HealthRuleMetricDataCache healthRuleMetricDataCache = getHealthRuleMetricDataMemoryStore();
            healthRuleMetricDataCache.addAgentMetricMinute(tsMin, packet);
        }
    }
}
