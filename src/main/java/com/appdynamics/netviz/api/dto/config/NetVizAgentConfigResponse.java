/*
 * Carries data for a NetViz agent: a flow group registration response, configuration actions keyed
 * by type, and deleted flow group IDs, with Lombok accessors, equals and hashCode.
 */
package com.appdynamics.netviz.api.dto.config;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionType;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationResponse;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.Collection;
import java.util.Map;

import lombok.Data;

/**
 * This is the wrapper class for sending information to NetViz Agent
 * regarding network related metadata and configuration.
 */
@TSCodeGen(exclude = true)
@Data
public class NetVizAgentConfigResponse implements SingularitySerializable {
  private static final long serialVersionUID = 1L;

  private FlowGroupsRegistrationResponse
      flowGroupsRegistrationResponse;
  /**
   * Being a map keyed by type, it holds at most one action per type; putting another replaces it.
   */
  private Map<NetVizAgentConfigActionType, NetVizAgentConfigAction> agentConfigActionByActionType;
  private Collection<Long> deletedFlowGroupIds;
}
