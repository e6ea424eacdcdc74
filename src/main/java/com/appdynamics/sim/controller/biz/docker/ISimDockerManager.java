package com.appdynamics.sim.controller.biz.docker;

import com.appdynamics.sim.controller.biz.machines.ISimMachine;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Set;

/**
 * Relates containers to the machines they run on.
 */
public interface ISimDockerManager {

    /**
     * The containers that run on the given machine.
     */
    Set<ISimMachine> getDockerDataForMachine(long simMachineId) throws ServerException;

    /**
     * The machines of the given types that are related to the given container machine (e.g. the
     * container-aware host it runs on).
     */
    Set<Long> mapContainerMachine(long accountId, long simMachineId, Set<SimMachineType> machineTypes) throws ServerException;
}
