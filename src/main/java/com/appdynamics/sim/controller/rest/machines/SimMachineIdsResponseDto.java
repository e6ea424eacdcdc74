/*
 * Wraps a list of machine ids and exposes it through Lombok-generated accessors.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;
import lombok.Setter;

@Data
@Setter
@UiCodeGen
public class SimMachineIdsResponseDto {

    private List<Long> machineIds;

    /**
     * There is no no-arg constructor, so Jackson binds the JSON property machineIds through this
     * annotated constructor.
     */
    @ConstructorProperties("machineIds")
    public SimMachineIdsResponseDto(final List<Long> machineIds) {
        this.machineIds = machineIds;
    }
}
