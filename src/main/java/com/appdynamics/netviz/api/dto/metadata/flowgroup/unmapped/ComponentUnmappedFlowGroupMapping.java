/*
 * Records one flow group together with how it was resolved and when the record was created and
 * last modified.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import lombok.Data;
import lombok.NonNull;

/**
 * Contains details of how a flow group was mapped.
 */
@Data
@TSCodeGen(exclude = true)
public class ComponentUnmappedFlowGroupMapping {

  private @NonNull FlowGroup flowGroup;
  private UnmappedFlowGroupResolution resolution;
  private long createdOn;
  private long modifiedOn;

}
