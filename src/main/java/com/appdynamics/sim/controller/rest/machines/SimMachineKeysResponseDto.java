/*
 * Wraps a list of machine keys for a response.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;

@Data
@UiCodeGen
public class SimMachineKeysResponseDto {

    private List<SimMachineKey> machineKeys;

    /**
     * The list is stored as given, so its order and duplicates reach the response unchanged.
     */
    @ConstructorProperties({"machineKeys"})
    public SimMachineKeysResponseDto(final List<SimMachineKey> machineKeys) {
        this.machineKeys = machineKeys;
    }
}
