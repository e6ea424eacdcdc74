package com.appdynamics.controller.sim.internal;

/**
 * Produced per node by ISimMetricMapperInternal.determineNodeRemapStrategy.
 */
public enum  NodeMetricRemapStrategy {
    /**
     * if a node has dedup enabled, its metrics might not be directly remapped, nor propagated
     */
    REQUIRES_REMAP,
    /**
     * if a node has dedup disabled, its metrics will only bare the metricId aspect
     */
    SKIP_REMAP,
    /**
     * if a node is not found on the sim machine, it's metrics will be simple be skipped
     */
    SKIP_NODE;
}
