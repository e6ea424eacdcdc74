/*
 * Finds the containers on a host and the hosts of a container through the sim_container_host link
 * table. It then loads the linked sim machines through the machine DAO and turns them into
 * machines with the factory. Both directions share readIds, which runs one query with a fresh
 * handle and reads one id column from each row. mapContainerMachine also filters the loaded hosts
 * by account and machine type.
 */
package com.appdynamics.sim.controller.biz.docker;

import com.appdynamics.sim.controller.biz.machines.ISimMachine;
import com.appdynamics.sim.controller.biz.machines.ISimMachineFactory;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relates containers to the hosts they run on through the sim_container_host table (one row per
 * container sim machine and the sim machine of its host).
 */
@Singleton
public class SimDockerManager implements ISimDockerManager {

    private static final String FIND_CONTAINERS_OF_HOST = "SELECT container_sim_machine_id FROM sim_container_host"
            + " WHERE host_sim_machine_id = :hostSimMachineId";
    private static final String FIND_HOSTS_OF_CONTAINER = "SELECT host_sim_machine_id FROM sim_container_host"
            + " WHERE container_sim_machine_id = :containerSimMachineId";

    private final DBI dbi;
    private final ISimMachineDao simMachineDao;
    private final ISimMachineFactory simMachineFactory;

    @Inject
    public SimDockerManager(DBI dbi, ISimMachineDao simMachineDao, ISimMachineFactory simMachineFactory) {
        this.dbi = dbi;
        this.simMachineDao = simMachineDao;
        this.simMachineFactory = simMachineFactory;
    }

    @Override
    public Set<ISimMachine> getDockerDataForMachine(long simMachineId) throws ServerException {
        // The given id is matched against the host column here, and against the container column
        // in mapContainerMachine.
        List<Long> containerIds = readIds(FIND_CONTAINERS_OF_HOST, "hostSimMachineId", simMachineId, "container_sim_machine_id");
        Set<ISimMachine> containers = new HashSet<>();
        for (SimMachineEntity container : simMachineDao.findBySimMachineIds(containerIds)) {
            containers.add(simMachineFactory.fromEntity(container));
        }
        return containers;
    }

    @Override
    public Set<Long> mapContainerMachine(long accountId, long simMachineId, Set<SimMachineType> machineTypes) throws ServerException {
        // These are the ids of the hosts the container is linked to; the account and type filters
        // below apply only after the hosts are loaded.
        List<Long> hostIds = readIds(FIND_HOSTS_OF_CONTAINER, "containerSimMachineId", simMachineId, "host_sim_machine_id");
        Set<Long> related = new HashSet<>();
        for (SimMachineEntity host : simMachineDao.findBySimMachineIds(hostIds)) {
            ISimMachine machine = simMachineFactory.fromEntity(host);
            // A host is dropped if it belongs to another account or its type is not asked for. An
            // empty machineTypes set therefore always gives an empty result.
            if (host.getAccountId() == accountId && machineTypes.contains(machine.getType())) {
                related.add(machine.getId());
            }
        }
        return related;
    }

    /**
     * Binds one long parameter, runs the query and reads the named column of each row as a Number,
     * so any integer column type converts to long. The handle is closed when the loop ends or a
     * row fails.
     */
    private List<Long> readIds(String sql, String parameter, long value, String column) {
        List<Long> ids = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(sql).bind(parameter, value).list()) {
                ids.add(((Number) row.get(column)).longValue());
            }
        }
        return ids;
    }
}
