/*
 * Count of unmapped flow groups for one component in one direction, with equality based only on
 * application, component and direction.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;
import lombok.EqualsAndHashCode;

@UiCodeGen
@Data
@EqualsAndHashCode(of = {"applicationId", "componentId", "flowGroupDirection"})
@TSCodeGen(exclude = true)
public class ComponentUnmappedFlowGroupSummary {

  // Defaults to -1 until assigned; like the name and the count, it is left out of equals and
  // hashCode.
  private long id = -1;
  // The final fields become the arguments of the Lombok-generated constructor.
  private final long applicationId;
  private final long componentId;
  private String componentName;
  private final FlowGroupDirection flowGroupDirection;
  private long unmappedFlowGroupCount;
}
