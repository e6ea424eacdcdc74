/*
 * Holds one metric's time series: the metric name and id, the frequency of its data points, and
 * the measurements themselves.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Data
@Setter(AccessLevel.PRIVATE)
@UiCodeGen
@TSCodeGen(exclude = true)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"metricName", "metricId", "resolution", "simMeasurementDtos"}))
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SimMetricTimeSeriesDto {
    @NonNull private String metricName;
    // A primitive long, so it cannot be null and defaults to zero.
    private long metricId;
    @NonNull private MetricDataFrequency resolution;
    @NonNull private List<SimMeasurementDto> simMeasurementDtos;
}
