/*
 * Holds clustered time-series data for one metric at a given resolution, with a list of clusters
 * for each time-slice key and three numeric bounds.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@UiCodeGen
@TSCodeGen(exclude = true)
@SuppressWarnings("unused")
public class SimMetricClusteredTimeSeriesDto {

    @NonNull private String metricName;
    @NonNull private MetricDataFrequency resolution;
    @NonNull private Map<Long, List<SimTimeSliceClusterDto>> timeSliceToClusters;

    /**
     * These primitives are not null-checked and default to 0.0 when not set.
     */
    private double max;
    private double min;
    private double interval;
}
