/*
 * Pairs one entity definition with its network metrics keyed by metric name, where each key maps
 * to the rolled-up and time-series data, with baselines, for that metric.
 */
package com.appdynamics.netviz.api.dto.metrics.apm;

import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor
public class NetVizApmEntityMetrics {
    private EntityDefinition entity;
    private Map<String, NetVizMetricsContainer> networkMetricsByMetricName;
}
