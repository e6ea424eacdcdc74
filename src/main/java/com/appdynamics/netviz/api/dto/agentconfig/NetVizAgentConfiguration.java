/*
 * Holds one agent's NetViz settings, namely an id, a DMM mode and a state, as a serializable value
 * whose getters, setters, equals, hashCode and both constructors come from Lombok.
 */
package com.appdynamics.netviz.api.dto.agentconfig;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Defines the per agent configuration for NetViz.
 */
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NetVizAgentConfiguration implements SingularitySerializable {
  @IgnoreProtoGen
  private static final long serialVersionUID = 1L;

  /**
   * Stays -1 when the object is built with the no-argument constructor, until a setter changes it.
   */
  @FieldPosition(2)
  private long id = -1;

  @FieldPosition(3)
  private NetVizDMMMode netVizDmmMode;

  @FieldPosition(4)
  private AgentState state;
}
