package com.appdynamics.metric.query;

import java.util.Set;

public interface MetricHierarchyModificationService {
    void deleteNodesByApplicationIds(Set<Long> objectIds);

    void metricRenamed(Long id, String newName);

    void deleteNodesByMetricIds(Set<Long> metrics);

    MetricHierarchyMetricNodeInsert createBatchInsert();
}
