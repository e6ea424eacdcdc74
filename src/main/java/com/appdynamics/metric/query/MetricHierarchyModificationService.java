package com.appdynamics.metric.query;

import java.util.Set;

/**
 * Keeps the persisted metric hierarchy in step with metric registrations, renames and deletions.
 */
public interface MetricHierarchyModificationService {

    MetricHierarchyMetricNodeInsert createBatchInsert();

    void batchInsert(MetricHierarchyMetricNodeInsert batch);

    void metricRenamed(Long metricId, String newName);

    void deleteNodesByMetricIds(Set<Long> metricIds);

    void deleteNodesByApplicationIds(Set<Long> applicationIds);
}
