/*
 * Holds the network data for one metric in two forms: a single rolled-up value and the raw time
 * series, for both the observed data and its baseline.
 */
package com.appdynamics.netviz.api.dto.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@NoArgsConstructor
public class NetVizMetricsContainer {
    private RolledupMetricData rolledupMetricData;
    private MetricData timeSeriesMetricData;

    /**
     * The baseline pair mirrors the observed pair above, and any of the four may be null because
     * only the no-arg constructor and setters fill them.
     */
    private RolledupMetricData rolledupBaselineMetricData;
    private MetricData timeSeriesBaselineMetricData;
}
