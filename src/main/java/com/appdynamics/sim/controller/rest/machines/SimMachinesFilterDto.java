/*
 * Mutable filter bean for machine queries; Lombok generates its accessors, equality and both
 * constructors, and fields left unset keep the defaults below.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.sim.common.rest.machines.SimMachineTypeDto;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SimMachinesFilterDto {
    private Set<Long> appIds;
    private Set<Long> nodeIds;
    private Set<Long> tierIds;
    /**
     * Map of tag category to tag name.
     */
    private Map<String, Set<String>> tags;
    private Set<SimMachineTypeDto> types;
    /**
     * ALL applies only through the no-args constructor; the all-args constructor stores whatever
     * is passed, including null.
     */
    private LivenessStatus livenessStatus = LivenessStatus.ALL;
    /**
     * Both bounds stay -1 until set.
     */
    private long timeRangeStart = -1;
    private long timeRangeEnd = -1;
}
