package com.appdynamics.controller.sim.agents;

import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Set;

/**
 * Contract for creating, updating and retiring SIM nodes of an account, and for deciding when the
 * SIM availability health rule runs.
 */
public interface SimNodeManager {
    /**
     * Determines whether the SIM availability health rule should be evaluated.
     * @param accountId
     * @param applicationId
     * @param configuredTimeRangeForHealthRule
     *
     * @return True if the health rule should be evaluated.
     */
    boolean shouldEvaluateSimAvailabilityHealthRule(long accountId, long applicationId, long configuredTimeRangeForHealthRule);
    /**
     * Create or update sim node.
     *
     * @param simMachine
     * @param accountId
     * @param forceHistorical
     * @return
     * @throws ServerException
     */
    Long createOrUpdateSimNode(Optional<SimMachineProto.SimMachine> simMachine, String hostName, List<String> ip, long accountId, boolean forceHistorical) throws ServerException;

    /**
     * Marks the given nodes of one account as historical.
     */
    void markSimNodesAsHistorical(long accountId, Set<Long> nodeIds);

}
