package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Optional;

import java.beans.ConstructorProperties;
import java.util.Date;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

/**
 * Represents a metric measurement from a single metric-simulator entity (eg SIM App, Tier, or Machine).
 */
@Data
@Setter(AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@TSCodeGen(exclude = true)
@UiCodeGen
public class SimMeasurementDto {

    /** timeStamp that corresponds with the metric measurement */
    @NonNull
    private Date timestamp;

    /** metric value that was measured at a given time */
    @NonNull
    private Optional<SimMeasurementValueDto> metricValue;

    /** baseline value expected for the metric at this point in time */
    @NonNull
    private Optional<Double> baselineValue;

    @ConstructorProperties({"timestamp", "metricValue", "baselineValue"})
    public SimMeasurementDto(@NonNull Date timestamp, @NonNull Optional<SimMeasurementValueDto> metricValue,
                             @NonNull Optional<Double> baselineValue) {
        this.timestamp = timestamp;
        this.metricValue = metricValue;
        this.baselineValue = baselineValue;
    }
}
