/*
 * Holds a dashboard node's entity plus its name, agent and component types, overall state and
 * agent-up flag, with Lombok generating the accessors.
 */
package com.appdynamics.netviz.api.dto.flowmap;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import javax.validation.constraints.NotNull;

import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class NetVizDashboardNode {

  /**
   * The field is final, so it is set only through the generated constructor and gets no setter.
   */
  @NotNull
  final private EntityDefinition entityDefinition;
  private String name;
  private String agentType;
  private String componentType;
  private String overallState;
  private boolean agentUp;

}
