package com.appdynamics.sim.controller.db.machines;

import com.appdynamics.sim.controller.rest.applications.AppTierNodeIdTuple;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and stores the machines of server infrastructure monitoring.
 */
public interface ISimMachineDao {

    SimMachineEntity findById(long id);

    /**
     * Stores the machine (its id is generated); returns its id.
     */
    long insert(SimMachineEntity machine);

    /**
     * The machine that belongs to the given machine instance, or null.
     */
    SimMachineEntity findByMachineInstanceId(long machineInstanceId);

    List<SimMachineEntity> findBySimMachineIds(Collection<Long> simMachineIds);

    long countByAccountId(long accountId);

    /**
     * Host ids of the machines of the account with one of the given host ids, by machine id.
     */
    Map<Long, String> batchFindByAccountIdAndHostIds(long accountId, Collection<String> hostIds);

    /**
     * Ids of the machines of each given account, by account id.
     */
    Map<Long, Set<Long>> getSimMachineIdsByAccountIds(Collection<Long> accountIds);

    Collection<Long> getAllSimMachineIdsForAllAccounts();

    List<SimMachineEntity> findByAccountId(long accountId);

    /**
     * Deletes the machines of the account with one of the given ids; returns the number deleted.
     */
    int deleteByAccountIdAndIds(long accountId, Collection<Long> simMachineIds);

    /**
     * The application, tier and node ids of the nodes that run on each given machine instance, by
     * machine instance id.
     */
    Map<Long, Set<AppTierNodeIdTuple>> findAppTierNodeIdsByMachineInstanceIds(Collection<Long> machineInstanceIds);

    /**
     * The machine instance of each given node that has one, by node id.
     */
    Map<Long, Long> findMachineInstanceIdsByNodeIds(Collection<Long> nodeIds);

    /**
     * The machine instance of each node of the application (of the tier when one is given) that
     * has one, by node id.
     */
    Map<Long, Long> findMachineInstanceIdsOfApplicationNodes(long applicationId, Long tierId);

    List<SimMachineEntity> findByMachineInstanceIds(Collection<Long> machineInstanceIds);
}
