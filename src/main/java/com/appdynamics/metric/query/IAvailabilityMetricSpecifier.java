package com.appdynamics.metric.query;

import java.util.Set;

/**
 * Supplies metric names, not ids, with app agent and machine agent names kept as separate sets.
 */
public interface IAvailabilityMetricSpecifier
{
    /**
     * Returns metric names for App Agent that are used to determine App Agent availability.
     * The metric names may vary from application to application.
     */
    Set<String> getAppAvailabilityMetricNames();
    
    /**
     * Returns metric names for Machine Agent that are used to determine Machine Agent
     * availability. The metric names may vary from application to application.
     */
    Set<String> getMachineAvailabilityMetricNames();
}
