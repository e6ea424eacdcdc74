package com.appdynamics.metric.query;

import java.util.Set;

/**
 * A cache of metric IDs used for zero filling.
 */
public interface ZeroFillInMetricCache {
    void remove(long metricId);

    void removeFromMetricStateCaches(Set<Long> metricIds);

    void addMetric(long entityId, long metricId);

    Set<Long> getMetricIDs(long metricId);

    void clear();

    void reportMetrics();
}
