package com.appdynamics.sim.controller.biz.machines;

import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.google.inject.Singleton;

/**
 * Builds machines from their stored form; the stored kind maps to the kind of the same name.
 */
@Singleton
public class SimMachineFactory implements ISimMachineFactory {

    @Override
    public ISimMachine fromEntity(SimMachineEntity entity) {
        SimMachineType type = entity.getType() == null ? null : SimMachineType.valueOf(entity.getType().name());
        return new SimMachine(entity.getId(), type);
    }
}
