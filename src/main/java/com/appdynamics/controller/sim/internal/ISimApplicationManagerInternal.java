/*
 * Declares the internal operations of the sim application manager on top of its public interface.
 * These are callbacks for machine creation, deletion and update and for account creation, lookups
 * from account, host name or node to sim application, tier, node and machine records, and calls
 * that add to or remove from a per-account sim application cache. Lookups that may find nothing
 * return Guava's Optional instead of null.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.controller.api.sim.simapp.ISimApplicationManager;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import java.util.Collection;
import java.util.List;

public interface ISimApplicationManagerInternal extends ISimApplicationManager {
    /**
     * nodeId is a boxed Long, unlike the primitive ids beside it, so callers can pass null for it.
     */
    void machineCreated(long accountId, long machineInstanceId, long tierId, Long nodeId) throws ServerException;

    /**
     * IllegalStateException is unchecked, so listing it only documents it, and callers are not
     * forced to catch it.
     */
    void machineDeleted(long accountId, String oldMachineEntityName, List<String> parents) throws IllegalStateException, ServerException;

    /**
     * Ten parameters, several of them adjacent longs or String lists, so swapped arguments still
     * compile; callers must follow this order exactly.
     */
    void machineUpdated(long accountId, String oldMachineEntityName, String machineInstanceName, List<String> fullName,
                        List<String> parents, long machineInstanceId, long nodeIdAsLong, Long oldTierId,
                        boolean changeTier, boolean restartAgent) throws ServerException;

    void accountCreated(long accountId) throws ServerException;

    Optional<Long> getSimApplicationId(long accountId);

    Application getOrCreateSimApplicationInternal() throws ServerException;

    Optional<Long> getNodeIdForMachineWithHostId(String machineInstanceName) throws ServerException;

    Optional<Long> getMachineInstanceIdForAccountAndHost(long accountId, String machineInstanceName);

    boolean isSimApplicationInCacheOrCreateInBackground(long accountId);

    void cacheOrCreateSimApplicationIfNeeded() throws UnauthorizedAccessException;

    TierProto.Tier getOrCreateSimTier(List<String> nameHierarchy) throws ServerException;

    void removeFromAccountToSimAppCache(long accountId);

    Optional<TierProto.Tier> getTierByApplicationIdAndName(long simApplicationId, String tierName);

    Collection<NodeProto.Node> getNodesForTier(long tierId);

    Optional<MachineInstanceEntity> getMachineInstanceByNodeId(long simNodeId);
}
