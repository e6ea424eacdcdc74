/*
 * Holds one metric-simulator measurement value with its min, max, current, sum and count; Lombok
 * exposes getters only, so fields are set through the all-arguments constructor, and the object is
 * wrapped by SimMeasurementDto.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Measurement value representation in metric-simulator
 */
@Data
@Setter(AccessLevel.PRIVATE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@TSCodeGen(exclude = true)
@UiCodeGen
public class SimMeasurementValueDto
{
    private double value;
    private double min;
    private double max;
    private double current;
    private double sum;
    private long count;
    private boolean useRange;

    /**
     * Names follow parameter order, so bean-aware deserializers can build the object through this
     * constructor rather than the private no-arg one.
     */
    @ConstructorProperties({"value", "min", "max", "current", "sum", "count", "useRange"})
    public SimMeasurementValueDto(double value, double min, double max, double current, double sum, long count,
                                  boolean useRange)
    {
        this.value = value;
        this.min = min;
        this.max = max;
        this.current = current;
        this.sum = sum;
        this.count = count;
        this.useRange = useRange;
    }
}
