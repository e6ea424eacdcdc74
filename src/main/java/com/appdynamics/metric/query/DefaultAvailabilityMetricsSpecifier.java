/*
 * Supplies the built-in availability metric names, one for app agents and one for machine agents,
 * for AvailabilityMetricsManager to merge with any other specifiers.
 */
package com.appdynamics.metric.query;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class DefaultAvailabilityMetricsSpecifier implements IAvailabilityMetricSpecifier {

    /**
     * Immutable constants, so every call returns the same shared set and callers cannot modify it.
     */
    private static final Set<String> APP_METRIC_NAMES =
            ImmutableSet.of("Agent|App|Availability");
    private static final Set<String> MACHINE_METRIC_NAMES =
            ImmutableSet.of("Agent|Machine|Availability");

    @Override
    public Set<String> getAppAvailabilityMetricNames() {
        return APP_METRIC_NAMES;
    }

    @Override
    public Set<String> getMachineAvailabilityMetricNames() {
        return MACHINE_METRIC_NAMES;
    }
}
