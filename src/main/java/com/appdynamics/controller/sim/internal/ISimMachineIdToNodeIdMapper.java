/*
 * Declares lookups from machine instance ids to sim node ids, one at a time or in batches that
 * return an id-to-id map. Each lookup has an overload with and one without an explicit sim account
 * id. It also declares calls that drop or set a single cached entry.
 */
package com.appdynamics.controller.sim.internal;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

import java.util.Map;
import java.util.Set;

public interface ISimMachineIdToNodeIdMapper {

    Optional<Long> getSimNodeIdForMachineInstanceId(long machineInstanceId) throws ServerException;

    Map<Long, Long> getSimNodeIdForMachineInstanceIdsBatch(Set<Long> machineInstanceIds) throws UnauthorizedAccessException, ServerException;

    Optional<Long> getSimNodeIdForMachineInstanceId(long simAccountId, long machineInstanceId);

    Map<Long, Long> getSimNodeIdForMachineInstanceIdsBatch(long simAccountId, Set<Long> machineInstanceIds);

    void invalidateSimMachineId(long simAccountId, long machineInstanceId);

    void updateSimMachineIdToNodeIdCache(long simAccountId, long machineInstanceId, long simNodeId);

    /**
     * The only method here that declares IllegalStateException; it is unchecked, so callers are
     * not forced to handle it.
     */
    Optional<Long> loadSimNodeIdForMachineInstanceId(long simAccountId, long machineInstanceId) throws IllegalStateException;

    /**
     * simAccountId is a boxed Long in this and the next method, while the other overloads take a
     * primitive long.
     */
    Map<Long, Long> getSimNodeIdsForSimMachineIds(Long simAccountId, Set<Long> simMachineIds);

    Map<Long, Long> getSimNodeIdsForSimMachineIdsLoadMissingIdsInBackground(Long simAccountId, Set<Long> simMachineIds) throws ObjectNotFoundException;
}
