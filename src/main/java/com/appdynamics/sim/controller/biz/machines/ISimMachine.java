package com.appdynamics.sim.controller.biz.machines;

/**
 * A machine known to server infrastructure monitoring.
 */
public interface ISimMachine {

    long getId();

    SimMachineType getType();
}
