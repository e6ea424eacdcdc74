package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * For returning information to the Administrative UI regarding a NetViz Agent and its actions for updated configurations.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@RequiredArgsConstructor
@AllArgsConstructor
@Data
public class NetVizAgentWrapper {

  /**
   * The NetViz Agent itself
   */
  @NonNull
  private NetVizAgent netVizAgent;

  /**
   * Name of apps that the agent monitors
   */
  @NonNull
  private List<String> applicationNames;

  /**
   * The List of actions for the NetViz Agent
   */
  private List<NetVizAgentConfigAction> agentConfigActions;
}
