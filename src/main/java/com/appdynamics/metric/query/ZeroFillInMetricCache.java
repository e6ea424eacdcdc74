package com.appdynamics.metric.query;

import java.util.Set;

/**
 * A cache of metric IDs used for zero filling.
 */
public interface ZeroFillInMetricCache {
    void remove(long nodeId);

    void removeFromMetricStateCaches(Set<Long> metricIds);

    void addMetric(long entityId, long metricId);

    Set<Long> getMetricIDs(long nodeId);

    void clear();

    void reportMetrics();
}
