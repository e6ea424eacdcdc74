/*
 * Lists the containers of a machine by asking the docker manager for that machine's container
 * machines, then loading each one through the machines resource, which limits every lookup to the
 * current account. A machine the account does not own gives an empty list. A container id the
 * machines resource returns null for is skipped. Counting builds the full list, and tags are
 * always an empty map.
 */
package com.appdynamics.sim.controller.rest.impl.docker;

import com.appdynamics.sim.controller.biz.docker.ISimDockerManager;
import com.appdynamics.sim.controller.biz.machines.ISimMachine;
import com.appdynamics.sim.controller.rest.docker.SimDockerUserService;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.appdynamics.sim.controller.rest.impl.machines.SimMachinesUserResource;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.ws.rs.WebApplicationException;

/**
 * The containers that run on a machine of the current account, as the machines list gives them.
 * The controller keeps no machine tags, so a machine has none and no tag narrows the containers.
 */
@Singleton
public class SimDockerUserResource implements SimDockerUserService {

    private final ISimDockerManager dockerManager;
    private final SimMachinesUserResource machinesService;

    @Inject
    public SimDockerUserResource(ISimDockerManager dockerManager, SimMachinesUserResource machinesService) {
        this.dockerManager = dockerManager;
        this.machinesService = machinesService;
    }

    @Override
    public List<SimMachineFullUserDto> getDockerContainersForMachine(long machineId, String param) {
        List<SimMachineFullUserDto> containers = new ArrayList<>();
        // This is checked first, so another account's machine id gives an empty list without
        // calling the docker manager.
        if (machinesService.getMachine(machineId) == null) {
            return containers;
        }
        // The ids come ascending from the TreeSet, so containers appear in id order, and an id
        // repeated by the manager appears once.
        for (Long containerId : containerIds(machineId)) {
            SimMachineFullUserDto container = machinesService.getMachine(containerId);
            if (container != null) {
                containers.add(container);
            }
        }
        return containers;
    }

    @Override
    public long getDockerContainersCountForMachine(long machineId) {
        // Builds every container DTO only to count them, passing an empty string as the unused
        // param.
        return getDockerContainersForMachine(machineId, "").size();
    }

    @Override
    public Map<String, Collection<String>> getTagsForMachine(long machineId) {
        return new HashMap<>();
    }

    private TreeSet<Long> containerIds(long machineId) {
        TreeSet<Long> ids = new TreeSet<>();
        try {
            for (ISimMachine container : dockerManager.getDockerDataForMachine(machineId)) {
                ids.add(container.getId());
            }
        } catch (ServerException e) {
            // A docker manager failure becomes HTTP 500, keeping the cause.
            throw new WebApplicationException(e, 500);
        }
        return ids;
    }
}
