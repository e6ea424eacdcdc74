/*
 * Holds one edge of the network call graph: the wrapped network link, whether the call chain
 * across it is sync, async or mixed, and metric containers keyed by metric name. The two derived
 * getters read through the wrapper to its link.
 */
package com.appdynamics.netviz.api.dto.flowmap;

import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Represents an edge in the network call graph.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@NoArgsConstructor
public class NetVizGraphEdge {

  private NetworkLinkWrapper networkLinkWrapper;
  private CallChainLinkType callChainLinkType;
  private Map<String, NetVizMetricsContainer> networkMetricsByMetricName;

  /**
   * Throws NullPointerException if the wrapper is still unset, since the no-arg constructor leaves
   * it null.
   */
  public boolean isCrossAppEdge() {
    return networkLinkWrapper.getNetworkLink().isCrossApp();
  }

  public long getNetworkLinkId() {
    return networkLinkWrapper.getNetworkLink().getId();
  }

}
