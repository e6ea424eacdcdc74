/*
 * Holds one graph node: its entity, element type, metrics keyed by metric name and a fault count.
 */
package com.appdynamics.netviz.api.dto.flowmap;

import com.appdynamics.netviz.api.dto.metadata.type.NetworkElementType;
import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Map;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@RequiredArgsConstructor
public class NetVizGraphNode {
  @NonNull
  private EntityDefinition entity;
  private NetworkElementType networkElementType;
  private Map<String, NetVizMetricsContainer> networkMetricsByMetricName;
  /**
   * Stays 0 unless set, since the constructor does not take it.
   */
  private int faults; // filled up if there are faults.
}
