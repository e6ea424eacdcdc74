/*
 * Adds four values to the common full machine DTO: a sim node id, a dynamic monitoring mode, a
 * machine type and a historical flag. Construction hands the shared machine data and the
 * sim-enabled flag to the parent, then stores the four values locally. Lombok generates getters
 * and setters for these fields. Its equals, hashCode and toString fold in the parent's fields.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.sim.common.rest.machines.GenericConfig;
import com.appdynamics.sim.common.rest.machines.SimCpuFullDto;
import com.appdynamics.sim.common.rest.machines.SimMachineFullDto;
import com.appdynamics.sim.common.rest.machines.SimMachineTypeDto;
import com.appdynamics.sim.common.rest.machines.SimMemoryFullDto;
import com.appdynamics.sim.common.rest.machines.SimNetworkInterfaceFullDto;
import com.appdynamics.sim.common.rest.machines.SimVolumeFullDto;
import com.appdynamics.sim.controller.rest.dmm.DynamicMonitoringModeUser;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@UiCodeGen
@JsonIgnoreProperties
@TSCodeGen(exclude = true)
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SimMachineFullUserDto extends SimMachineFullDto {
    /**
     * After the protected no-arg constructor, simNodeId is 0, historical is false, and type and
     * dynamicMonitoringMode are null.
     */
    private long simNodeId;
    private DynamicMonitoringModeUser dynamicMonitoringMode;
    private SimMachineTypeDto type;
    private boolean historical;

    protected SimMachineFullUserDto() {
        super();
    }

    public SimMachineFullUserDto(final long id,
                                 @NonNull final String hostId,
                                 @NonNull final String name,
                                 @NonNull final List<String> hierarchy,
                                 @NonNull final Map<String, String> properties,
                                 @NonNull final Map<String, ? extends Collection<String>> tags,
                                 @NonNull final Map<String, SimMemoryFullDto> memory,
                                 @NonNull final List<SimVolumeFullDto> volumes,
                                 @NonNull final List<SimCpuFullDto> cpus,
                                 @NonNull final List<SimNetworkInterfaceFullDto> networkInterfaces,
                                 @NonNull final GenericConfig agentConfig,
                                 @NonNull final GenericConfig controllerConfig,
                                 @NonNull final DynamicMonitoringModeUser dynamicMonitoringMode,
                                 final boolean simEnabled,
                                 final long simNodeId,
                                 final SimMachineTypeDto type,
                                 final boolean historical) {
        // simEnabled goes to the parent while the four values after it stay here, so the parent
        // call takes thirteen arguments in its own order.
        super(id, hostId, name, hierarchy, properties, tags, memory, volumes, cpus, networkInterfaces,
                agentConfig, controllerConfig, simEnabled);
        this.simNodeId = simNodeId;
        this.dynamicMonitoringMode = dynamicMonitoringMode;
        this.type = type;
        this.historical = historical;
    }
}
