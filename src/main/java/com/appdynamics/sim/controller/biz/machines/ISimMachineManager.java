package com.appdynamics.sim.controller.biz.machines;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.common.base.Optional;

/**
 * Reads the machines of server infrastructure monitoring.
 */
public interface ISimMachineManager {

    /**
     * The machine that belongs to the given machine instance, if any.
     */
    Optional<Long> getSimMachineIdFromMachineInstanceId(long machineInstanceId) throws ServerException;

    ISimMachine getMachine(long simMachineId) throws ServerException;

    /**
     * The machine instance of the given machine.
     */
    long getMachineInstanceIdSimMachineId(long simMachineId) throws ServerException;
}
