/*
 * A single query: whether dedup is enabled for any machine agent type.
 */
package com.appdynamics.controller.api.sim.metrics;

public interface ISimMetricDedupConfigInternal {
    boolean isDedupEnabledForAnyMachineAgentType();
}
