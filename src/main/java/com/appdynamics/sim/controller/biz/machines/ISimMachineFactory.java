package com.appdynamics.sim.controller.biz.machines;

import com.appdynamics.sim.controller.db.machines.SimMachineEntity;

/**
 * Builds machines from their stored form.
 */
public interface ISimMachineFactory {

    ISimMachine fromEntity(SimMachineEntity entity);
}
