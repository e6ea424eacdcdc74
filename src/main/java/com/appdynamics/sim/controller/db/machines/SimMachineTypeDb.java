package com.appdynamics.sim.controller.db.machines;

/**
 * Machine kinds as stored in the database; the names match those of SimMachineType.
 */
public enum SimMachineTypeDb {
    PHYSICAL,
    CONTAINER,
    CONTAINER_AWARE,
    CLUSTER
}
