package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import java.util.Set;
import org.agrona.collections.LongHashSet;

public interface MetricConfigMapService {
    Set<Long> getMetrics(MetricQueryConfigMapKey key);

    void invalidateApplications(Set<Long> appIds);

    MetricRegistrationBatch createBatchInsert();

    void batchInsert(MetricConfigMapInsert mcmBatchInsert);

    void update(MetricQueryConfigMapKey key);

    void invalidate(MetricQueryConfigMapKey metricIds);

    LongHashSet collectEntityIdsWithoutMetrics(EntityType entityType, Set<Long> unResolvedBackendIds);

    void reportMetrics();

    void getStats();
}
