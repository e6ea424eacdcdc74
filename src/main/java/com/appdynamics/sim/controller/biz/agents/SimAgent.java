/*
 * An immutable link between an agent id, the machine instance it serves and that machine's
 * SimMachineType. SimAgentCache builds one for each matching database row and caches it by machine
 * instance id.
 */
package com.appdynamics.sim.controller.biz.agents;

import com.appdynamics.sim.controller.biz.machines.SimMachineType;

/**
 * The machine agent of a machine instance and the kind of machine it monitors.
 */
public class SimAgent {

    private final long id;
    private final long machineInstanceId;
    private final SimMachineType simMachineType;

    public SimAgent(long id, long machineInstanceId, SimMachineType simMachineType) {
        this.id = id;
        this.machineInstanceId = machineInstanceId;
        this.simMachineType = simMachineType;
    }

    public long getId() {
        return id;
    }

    public long getMachineInstanceId() {
        return machineInstanceId;
    }

    public SimMachineType getSimMachineType() {
        return simMachineType;
    }
}
