/*
 * Gathers one machine's id, host id, name, hierarchy, properties, tags, memory by kind, volumes,
 * CPUs, network interfaces and two GenericConfig values into one transfer object. Lombok generates
 * getters, setters, equals, hashCode and toString over all thirteen fields. The public constructor
 * rejects null for every reference argument with a NullPointerException, but the protected
 * constructor and the setters accept nulls. Lists and maps are stored as passed, without copying,
 * so later changes made by the caller show through.
 */
package com.appdynamics.sim.common.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

/**
 * A machine of server infrastructure monitoring with its properties, tags, hardware and the
 * configuration of its agent.
 */
@Getter
@Setter
@UiCodeGen
@TSCodeGen(exclude = true)
@EqualsAndHashCode
@ToString
public class SimMachineFullDto {
    private long id;
    private String hostId;
    private String name;
    private List<String> hierarchy;
    private Map<String, String> properties;
    /**
     * The wildcard lets each key's values be held in any Collection of strings, for example a List
     * or a Set.
     */
    private Map<String, ? extends Collection<String>> tags;
    /**
     * Keyed by a string. Each value is one SimMemoryFullDto holding total, used and free
     * megabytes.
     */
    private Map<String, SimMemoryFullDto> memory;
    private List<SimVolumeFullDto> volumes;
    private List<SimCpuFullDto> cpus;
    private List<SimNetworkInterfaceFullDto> networkInterfaces;
    private GenericConfig agentConfig;
    private GenericConfig controllerConfig;
    private boolean simEnabled;

    /**
     * Only subclasses and classes in this package can create an empty instance, which leaves
     * references null, numbers zero and simEnabled false.
     */
    protected SimMachineFullDto() {
    }

    public SimMachineFullDto(final long id,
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
                             final boolean simEnabled) {
        // Lombok places the @NonNull checks at the start of the constructor body, before these
        // assignments, so a null argument throws before any field is set.
        this.id = id;
        this.hostId = hostId;
        this.name = name;
        this.hierarchy = hierarchy;
        this.properties = properties;
        this.tags = tags;
        this.memory = memory;
        this.volumes = volumes;
        this.cpus = cpus;
        this.networkInterfaces = networkInterfaces;
        this.agentConfig = agentConfig;
        this.controllerConfig = controllerConfig;
        this.simEnabled = simEnabled;
    }
}
