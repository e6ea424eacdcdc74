package com.appdynamics.sim.controller.db.machines;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the stored machines of server infrastructure monitoring.
 */
public interface ISimMachineDao {

    SimMachineEntity findById(long id);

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
}
