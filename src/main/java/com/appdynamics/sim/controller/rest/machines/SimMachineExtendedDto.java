/*
 * Adds three sets of ids, named for apps, tiers and nodes, to the full user machine DTO, which
 * holds all other machine data. The public constructor passes every shared argument up to the
 * parent and then keeps the three sets. Lombok adds getters for all fields and setters only for
 * the sets. Its equals, hashCode and toString include the parent's state.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.sim.common.rest.machines.GenericConfig;
import com.appdynamics.sim.common.rest.machines.SimCpuFullDto;
import com.appdynamics.sim.common.rest.machines.SimMachineTypeDto;
import com.appdynamics.sim.common.rest.machines.SimMemoryFullDto;
import com.appdynamics.sim.common.rest.machines.SimNetworkInterfaceFullDto;
import com.appdynamics.sim.common.rest.machines.SimVolumeFullDto;
import com.appdynamics.sim.controller.rest.dmm.DynamicMonitoringModeUser;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@UiCodeGen
@TSCodeGen(exclude = true)
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class SimMachineExtendedDto extends SimMachineFullUserDto {
    @Setter
    @NonNull
    private Set<Long> appIds;
    @Setter
    @NonNull
    private Set<Long> tierIds;
    @Setter
    @NonNull
    private Set<Long> nodeIds;

    protected SimMachineExtendedDto() {
        super();
    }

    public SimMachineExtendedDto(final long id,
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
                                 @NonNull final Set<Long> appIds,
                                 @NonNull final Set<Long> tierIds,
                                 @NonNull final Set<Long> nodeIds,
                                 @NonNull final DynamicMonitoringModeUser dynamicMonitoringMode,
                                 final boolean simEnabled,
                                 final long simNodeId,
                                 final SimMachineTypeDto type,
                                 final boolean historical) {
        // Argument order must follow the parent constructor. hostId and name share a type, as do
        // agentConfig and controllerConfig, so swapping either pair still compiles.
        super(id, hostId, name, hierarchy, properties, tags, memory, volumes, cpus,
                networkInterfaces, agentConfig, controllerConfig, dynamicMonitoringMode, simEnabled, simNodeId, type, historical);
        // The sets are stored by reference, so later changes the caller makes to them show up here
        // and in equals and hashCode.
        this.appIds = appIds;
        this.tierIds = tierIds;
        this.nodeIds = nodeIds;
    }
}
