/*
 * Holds a metric cluster's max, min and interval, with public Lombok setters and a public no-arg
 * constructor.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The High/Low/Buckets information for a cluster.
 */
@Data
@TSCodeGen(exclude = true)
@UiCodeGen
@NoArgsConstructor
public class SimMetricClusterBounds {
    private double max;
    private double min;
    private double interval;

    /**
     * Parameter order is max then min; swapping the two doubles still compiles but reverses the
     * bounds.
     */
    @ConstructorProperties({"max", "min", "interval"})
    public SimMetricClusterBounds(double max, double min, double interval) {
        this.max = max;
        this.min = min;
        this.interval = interval;
    }
}
