package com.appdynamics.netviz.api.dto.agentconfig;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Defines the health of a NetViz Agent
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@NoArgsConstructor
public class NetVizAgentHealth {

  /**
   * Whether the agent was available at the latest check; a new instance starts false with
   * percentage 0.
   */
  private boolean latestAvailability;

  /**
   * The rolled-up availability percentage.
   */
  private int rolledUpAvailabilityPercentage;
}
