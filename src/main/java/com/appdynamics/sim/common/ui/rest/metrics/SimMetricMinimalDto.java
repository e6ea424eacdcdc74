/*
 * Holds the four fields used to register a metric: a name plus its time rollup, cluster rollup and
 * hole-handling types. Lombok null checks guard each field in the setters and the all-args
 * constructor.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@UiCodeGen
@TSCodeGen(exclude = true)
@SuppressWarnings("unused")
public class SimMetricMinimalDto {

    @NonNull
    private String name;

    @NonNull
    private MetricTimeRollupType timeRollupType;

    @NonNull
    private MetricClusterRollupType clusterRollupType;

    @NonNull
    private MetricHoleHandlingType holeHandlingType;

}
