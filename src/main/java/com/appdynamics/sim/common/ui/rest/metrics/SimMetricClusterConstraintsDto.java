/*
 * Carries a metric name and its optional cluster bounds as a Lombok bean with accessors, equality
 * and both constructors.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@AllArgsConstructor
@NoArgsConstructor
@UiCodeGen
@TSCodeGen(exclude = true)
@SuppressWarnings("unused")
public class SimMetricClusterConstraintsDto {

    /**
     * Lombok inserts null checks here, so the setter and the all-args constructor throw
     * NullPointerException on a null name.
     */
    @NonNull private String metricName;
    private Optional<SimMetricClusterBounds> clusterBoundsOpt;


}
