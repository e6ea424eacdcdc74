/*
 * Request body for a bulk machine lookup, naming the IDs to fetch and the format of the results.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimMachinesRequestDto {
    private List<Long> machineIds;
    private MachineResponseFormat responseFormat ;
}
