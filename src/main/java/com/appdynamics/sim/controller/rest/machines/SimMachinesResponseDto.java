/*
 * Bulk lookup response, holding full user-facing machine records keyed by Long ID.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimMachinesResponseDto {
    private Map<Long, SimMachineFullUserDto> machineDTOs;
}
