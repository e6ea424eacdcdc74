/*
 * A flow group registration request that also carries the unmapped flow group summary it concerns
 * and is flagged as an unmapping.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.netviz.api.dto.metadata.CallChainSegment;
import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationRequest;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
@TSCodeGen(exclude = true)
public class FlowGroupUnmappingRequest extends FlowGroupsRegistrationRequest {

  private ComponentUnmappedFlowGroupSummary unmappedFlowGroupSummary;

  /**
   * Only this constructor sets the unmapping flag; the Lombok no-args and all-args constructors
   * leave it at whatever the superclass initializes.
   */
  public FlowGroupUnmappingRequest(CallChainSegment callChainSegment, Set<FlowGroup> flowGroups,
      ComponentUnmappedFlowGroupSummary unmappedFlowGroupSummary, Long nodeId) {
    super(callChainSegment, flowGroups, nodeId);
    this.unmappedFlowGroupSummary = unmappedFlowGroupSummary;
    // Set after the super call, so the inherited flag marks this request as an unmapping rather
    // than a plain registration.
    unmappingRequest = true;
  }
}
