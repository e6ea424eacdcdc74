/*
 * Adds node and agent-type dedup checks to the API config interface.
 */
package com.appdynamics.controller.sim.internal;

import com.fenvetra.ee.controller.api.constants.AgentType;

/**
 * The parent has this same simple name, so it is referenced fully qualified.
 */
public interface ISimMetricDedupConfigInternal extends com.appdynamics.controller.api.sim.metrics.ISimMetricDedupConfigInternal {

    boolean isDedupEnabledForNode(long nodeId);

    boolean isDedupEnabledForMachineAgentType(AgentType agentType);
}
