/*
 * One machine's entry in a health response: an overall status plus counts of normal, warning and
 * critical results. Lombok generates the accessors, equality methods and both constructors, and
 * keeps the empty constructor protected.
 */
package com.appdynamics.sim.controller.rest.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class SimHealthDataDto {
    private SimMachineHealth healthStatus;
    private long normalCount;
    private long warningCount;
    private long criticalCount;
}
