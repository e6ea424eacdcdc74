package com.appdynamics.metric.query;

import com.appdynamics.platform.services.cache.Stats;
import com.fenvetra.ee.controller.api.constants.EntityType;
import org.agrona.collections.LongHashSet;

import java.util.Set;

/**
 * The metric configuration map: which metrics belong to which application, metric tree root and
 * configuration entity, with a cache in front of the table.
 */
public interface MetricConfigMapService {

    /** The ids of the metrics under the key. */
    Set<Long> getMetrics(MetricQueryConfigMapKey key);

    /** Starts a batch of configuration map rows, written by {@link #batchInsert}. */
    MetricConfigMapInsert createBatchInsert();

    /** Writes the rows of the batch that were not canceled. */
    void batchInsert(MetricConfigMapInsert batch);

    /** Reloads the cached metrics of the key. */
    void update(MetricQueryConfigMapKey key);

    void invalidate(MetricQueryConfigMapKey key);

    /** Drops the cached keys that contain any of the metrics. */
    void invalidate(Set<Long> metricIds);

    void invalidateApplications(Set<Long> applicationIds);

    /** Those of the given entities that have no metrics configured. */
    LongHashSet collectEntityIdsWithoutMetrics(EntityType entityType, Set<Long> entityIds);

    Stats[] getStats();

    void reportMetrics();
}
