/*
 * Carries the network metrics of one flow group, keyed by metric name, together with the flow
 * group id, its network link id and a rollup entity. Lombok generates the accessors, equality and
 * a constructor taking every field.
 */
package com.appdynamics.netviz.api.dto.metrics.flowgroup;

import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor(onConstructor=@__(@ConstructorProperties({"flowGroupId", "networkLinkId", "rollupEntity", "networkMetricsByMetricName"})))
public class FlowGroupMetrics {
     private long flowGroupId = -1L;

     private long networkLinkId = -1;

     private EntityDefinition rollupEntity;

     private Map<String, NetVizMetricsContainer> networkMetricsByMetricName = new HashMap<>();
}
