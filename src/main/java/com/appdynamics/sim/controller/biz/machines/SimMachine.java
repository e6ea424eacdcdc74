package com.appdynamics.sim.controller.biz.machines;

/**
 * A machine of server infrastructure monitoring: its id and its kind.
 */
public class SimMachine implements ISimMachine {

    private final long id;
    private final SimMachineType type;

    public SimMachine(long id, SimMachineType type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public SimMachineType getType() {
        return type;
    }
}
