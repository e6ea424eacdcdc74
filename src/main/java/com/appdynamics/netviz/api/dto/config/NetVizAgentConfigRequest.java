package com.appdynamics.netviz.api.dto.config;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionStatus;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationRequest;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.Collection;
import java.util.Map;

import lombok.Data;

/**
 * This is the wrapper class used by NetViz Agent to send request to Controller.
 */
@TSCodeGen(exclude = true)
@Data
public class NetVizAgentConfigRequest implements SingularitySerializable {
  /**
   * Changing this value makes Java serialization reject instances written with the old one. No
   * field is final, so every field starts null until it is set.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Collection of metadata updates sent to Controller.
   */
  private Collection<FlowGroupsRegistrationRequest> flowGroupsRegistrationRequests;

  /**
   * The NetViz Agent's state and configuration
   */
  private NetVizAgent netvizAgentInfo;

  /**
   * Map of NetViz Agent's configuration status by the unique ID of the change applied.
   */
  private Map<Long, NetVizAgentConfigActionStatus> configStatusByConfigActionId;
}
