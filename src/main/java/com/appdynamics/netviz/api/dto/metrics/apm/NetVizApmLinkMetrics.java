/*
 * Holds network metrics for one call chain, keyed by metric name in the same way as the per-entity
 * metrics.
 */
package com.appdynamics.netviz.api.dto.metrics.apm;

import com.appdynamics.netviz.api.dto.metadata.CallChain;
import com.appdynamics.netviz.api.dto.metrics.NetVizMetricsContainer;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

import lombok.Data;
import lombok.NonNull;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class NetVizApmLinkMetrics {
    @NonNull
    private CallChain callChain;
    @NonNull
    private Map<String, NetVizMetricsContainer> networkMetricsByMetricName;
}
