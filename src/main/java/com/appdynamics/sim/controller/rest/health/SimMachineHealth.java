/*
 * Health states stored in SimHealthDataDto.healthStatus. Their declaration order fixes each
 * constant's ordinal, so reordering them changes any ordinal-based comparison or storage.
 */
package com.appdynamics.sim.controller.rest.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum SimMachineHealth {
    UNDEFINED,
    NORMAL,
    UNKNOWN,
    WARNING,
    CRITICAL
}
