/*
 * Holds, for one node, the ids of its host and container machines and the container's id, as one
 * value in the Docker info map.
 */
package com.appdynamics.sim.controller.rest.node;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"hostSimMachineId", "containerSimMachineId", "containerId"})))
@NoArgsConstructor
public class SimNodeUserDto {
    // Both ids are primitives, so they read 0 after the no-args constructor, while containerId
    // reads null.
    private long hostSimMachineId;
    private long containerSimMachineId;
    private String containerId;
}
