package com.appdynamics.platform.libraries.metricactivity.api;

import java.util.Set;

/**
 * Tracks when the metrics of an entity last reported data.
 *
 * @param <E> id type of the entities
 * @param <M> id type of the metrics
 */
public interface MetricActivityTracker<E, M> {

    /**
     * Kinds of entities whose metrics are tracked.
     */
    enum EntityType {
        APPLICATION,
        APPLICATION_COMPONENT,
        APPLICATION_COMPONENT_NODE
    }

    /**
     * Records that the metric of the entity reported data at the given time.
     */
    void recordActivity(EntityType entityType, E entityId, M metricId, long timeMillis);

    /**
     * The metrics among the given ones whose last recorded activity for the entity is more than
     * hoursStale hours old. Metrics without recorded activity are not reported as stale.
     */
    Set<M> getStaleMetrics(EntityType entityType, E entityId, Set<M> metricIds, int hoursStale);
}
