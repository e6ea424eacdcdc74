package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Contains metric data from all requested metrics for a given SIM reporting entity (e.g App, Tier, SIM machine ).
 */
@Data
@NoArgsConstructor
@TSCodeGen(exclude = true)
@UiCodeGen
public class SimEntityMetricDataDto {

    /** The entity id for the SIM entity that emitted this metric data */
    private long reportingEntityId;

    /**
     * Map from metric name to corresponding metric time series data
     */
    private Map<String, SimMetricTimeSeriesDto> metricData;

    /**
     * Keeps the caller's map rather than a copy, so later addMetricTimeSeriesData calls change
     * that same map, and it must be mutable.
     */
    @ConstructorProperties({"reportingEntityId", "metricData"})
    public SimEntityMetricDataDto(long reportingEntityId, Map<String, SimMetricTimeSeriesDto> metricData) {
        this.reportingEntityId = reportingEntityId;
        this.metricData = metricData;
    }

    /**
     * Add a metric time series data object to this groups metric data.
     */
    public void addMetricTimeSeriesData(String metricName, SimMetricTimeSeriesDto metricTimeSeriesDto) {
        // Fails with NullPointerException if metricData was never set, as with the no-arg
        // constructor. A repeated metric name replaces the earlier series.
        metricData.put(metricName, metricTimeSeriesDto);
    }
}
