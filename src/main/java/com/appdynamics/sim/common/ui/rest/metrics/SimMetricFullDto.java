/*
 * Adds a numeric id to the registration values held by SimMetricMinimalDto. Lombok is told to call
 * the superclass, so equals, hashCode and toString cover the superclass fields as well as the id.
 * Two instances with the same id but different names are therefore unequal.
 */
package com.appdynamics.sim.common.ui.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * A registered metric: its registration values plus the id it was given.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimMetricFullDto extends SimMetricMinimalDto {

    private long id;

    /**
     * Hands the four registration values to the superclass before setting the id. The protected
     * no-argument constructor, by contrast, leaves the id at zero.
     */
    public SimMetricFullDto(long id, String name, MetricTimeRollupType timeRollupType,
                            MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType) {
        super(name, timeRollupType, clusterRollupType, holeHandlingType);
        this.id = id;
    }
}
