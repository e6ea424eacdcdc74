/*
 * Keeps the monitored metric/scope pairs in one static reference shared by all threads.
 * setMonitoredMetricIDs swaps in an immutable copy, and readers take the current set and test it
 * with isMonitored.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;
import com.google.common.collect.ImmutableSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The metric/scope pairs selected for debug logging of the metric query service.
 */
public final class MetricDebugContext {

    public static final Logger MQS_METRIC_DEBUG_LOGGER = LoggerFactory.getLogger("com.appdynamics.MQS_METRIC_DEBUG");

    /**
     * Starts empty, so nothing is monitored until a set is given.
     */
    private static final AtomicReference<Set<MetricScopePair>> MONITORED = new AtomicReference<>(ImmutableSet.of());

    private MetricDebugContext() {
    }

    /**
     * Returns the holder itself, so a caller can also replace the set through it, without the copy
     * setMonitoredMetricIDs makes.
     */
    public static AtomicReference<Set<MetricScopePair>> getMonitoredMetricIDs() {
        return MONITORED;
    }

    public static void setMonitoredMetricIDs(Set<MetricScopePair> monitored) {
        MONITORED.set(ImmutableSet.copyOf(monitored));
    }

    /** Whether the metric in the scope of the given entity is among the monitored pairs. */
    public static boolean isMonitored(Set<MetricScopePair> monitored, EntityType entityType, long entityId, long metricId) {
        for (MetricScopePair pair : monitored) {
            // A pair with a null scope never matches; the scan is linear in the set's size.
            if (pair.getMetricId() == metricId && pair.getScope() != null
                    && pair.getScope().getEntityType() == entityType && pair.getScope().getEntityId() == entityId) {
                return true;
            }
        }
        return false;
    }
}
