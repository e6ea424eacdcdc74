/*
 * Reads sim machines by id or by machine instance id through the DAO. An unknown sim machine id
 * becomes a ServerException, while the machine instance lookup reports a missing machine as an
 * absent Optional. getMachine builds the machine with the factory. The machine instance lookup
 * instead returns the stored instance id and requires it to be set.
 */
package com.appdynamics.sim.controller.biz.machines;

import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reads the machines of server infrastructure monitoring through the machine DAO.
 */
@Singleton
public class SimMachineManager implements ISimMachineManager {

    private final ISimMachineDao simMachineDao;
    private final ISimMachineFactory simMachineFactory;

    @Inject
    public SimMachineManager(ISimMachineDao simMachineDao, ISimMachineFactory simMachineFactory) {
        this.simMachineDao = simMachineDao;
        this.simMachineFactory = simMachineFactory;
    }

    @Override
    public Optional<Long> getSimMachineIdFromMachineInstanceId(long machineInstanceId) throws ServerException {
        SimMachineEntity entity = simMachineDao.findByMachineInstanceId(machineInstanceId);
        return entity == null ? Optional.<Long>absent() : Optional.of(entity.getId());
    }

    @Override
    public ISimMachine getMachine(long simMachineId) throws ServerException {
        return simMachineFactory.fromEntity(findMachine(simMachineId));
    }

    @Override
    public long getMachineInstanceIdSimMachineId(long simMachineId) throws ServerException {
        // Unboxing a null machine instance id into the long return value would throw a
        // NullPointerException. So the id is checked first and a null is reported as a
        // ServerException that names the machine.
        Long machineInstanceId = findMachine(simMachineId).getMachineInstanceId();
        if (machineInstanceId == null) {
            throw new ServerException("Machine " + simMachineId + " has no machine instance");
        }
        return machineInstanceId;
    }

    /**
     * Shared by getMachine and getMachineInstanceIdSimMachineId, so both fail with the same
     * ServerException on an id the DAO does not find.
     */
    private SimMachineEntity findMachine(long simMachineId) throws ServerException {
        SimMachineEntity entity = simMachineDao.findById(simMachineId);
        if (entity == null) {
            throw new ServerException("No machine with id " + simMachineId);
        }
        return entity;
    }
}
