/*
 * Keeps one sim application node per machine instance, using the machine-to-node mapper as the
 * lookup. createOrUpdateSimNode resolves the machine id from the metadata cache, or from the DAO
 * if the cache lacks it. It then either reuses the mapped node and corrects its historical flag,
 * or creates a node and reports it through machineCreated. markSimNodesAsHistorical flips nodes to
 * historical and invalidates the mapper entry of each node's machine.
 * shouldEvaluateSimAvailabilityHealthRule only reads the cache. All state lives in the injected
 * collaborators.
 */
package com.appdynamics.controller.sim.agents;

import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates and retires the nodes of the sim application: one node per machine, named by the
 * machine's host id and running on the machine, in the tier of the machine's hierarchy (the root
 * tier for machines registered without one).
 */
@Singleton
public class SimNodeManagerImpl implements SimNodeManager {

    private static final Logger log = LoggerFactory.getLogger(SimNodeManagerImpl.class);

    private final ISimApplicationManagerInternal simApplicationManager;
    private final ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;
    private final IApplicationComponentManagerInternal applicationComponentManager;
    private final IMetadataCache metadataCache;
    private final MachineInstanceDao machineInstanceDao;

    @Inject
    public SimNodeManagerImpl(ISimApplicationManagerInternal simApplicationManager,
                              ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper,
                              IApplicationComponentManagerInternal applicationComponentManager,
                              IMetadataCache metadataCache, MachineInstanceDao machineInstanceDao) {
        this.simApplicationManager = simApplicationManager;
        this.simMachineIdToNodeIdMapper = simMachineIdToNodeIdMapper;
        this.applicationComponentManager = applicationComponentManager;
        this.metadataCache = metadataCache;
        this.machineInstanceDao = machineInstanceDao;
    }

    /**
     * The availability rule of the sim application is evaluated once a live node of it has been
     * registered for at least the rule's time range (in minutes), so machines that just registered
     * are not reported unavailable for the time before they did.
     */
    @Override
    public boolean shouldEvaluateSimAvailabilityHealthRule(long accountId, long applicationId, long configuredTimeRangeForHealthRule) {
        // Only the account's own sim application qualifies. The Long is unboxed for the
        // comparison, so this compares values, and an absent id returns false.
        Optional<Long> simApplicationId = simApplicationManager.getSimApplicationId(accountId);
        if (!simApplicationId.isPresent() || simApplicationId.get() != applicationId) {
            return false;
        }
        // With a 15 minute range and a current time of 1,000,000,000 ms, registeredBefore is
        // 1,000,000,000 − 900,000 = 999,100,000, so a node counts if it was created at or before
        // that instant.
        long registeredBefore = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(configuredTimeRangeForHealthRule);
        for (NodeProto.Node node : metadataCache.getNodesByIds(metadataCache.getNodeIdsByAppId(applicationId)).values()) {
            // Null map values and historical nodes are skipped. The first live node that is old
            // enough returns true, and an application with no such node falls through to false.
            if (node != null && !node.getHistorical() && node.getCreationTimestamp() <= registeredBefore) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Long createOrUpdateSimNode(Optional<SimMachineProto.SimMachine> simMachine, String hostName, List<String> ip,
                                      long accountId, boolean forceHistorical) throws ServerException {
        // The proto's host id wins when it is set, and the host name is used otherwise. That one
        // string is the machine lookup key and also the new node's name and local id.
        String hostId = simMachine.isPresent() && simMachine.get().hasHostId() ? simMachine.get().getHostId() : hostName;
        Optional<Long> machineInstanceId = metadataCache.getMachineIdByAccountAndMachineInternalName(accountId, hostId);
        if (!machineInstanceId.isPresent()) {
            // a machine registered in this request may not be in the cache yet
            Optional<MachineInstanceEntity> machine = machineInstanceDao.getMachine(hostId, accountId);
            machineInstanceId = machine.isPresent() ? Optional.of(machine.get().getId()) : Optional.<Long>absent();
        }
        // Neither the cache nor the DAO knows the machine, so no node is created.
        if (!machineInstanceId.isPresent()) {
            throw new ObjectNotFoundException("No machine " + hostId + " in account " + accountId);
        }
        Optional<Long> existingNodeId = simMachineIdToNodeIdMapper.getSimNodeIdForMachineInstanceId(accountId, machineInstanceId.get());
        if (existingNodeId.isPresent()) {
            NodeProto.Node existing = metadataCache.getNodeById(existingNodeId.get());
            // The state is written when the cached node is missing or its flag differs. The last
            // two arguments are always complements: historical when forced, live otherwise.
            if (existing == null || existing.getHistorical() != forceHistorical) {
                applicationComponentManager.updateNodeHistoricalState(existingNodeId.get(), forceHistorical, !forceHistorical);
            }
            log.debug("Sim node {} of machine {} ({}, {}) updated", existingNodeId.get(), machineInstanceId.get(), hostName, ip);
            return existingNodeId.get();
        }

        // The tier is requested with an empty list on every call, whatever the machine.
        TierProto.Tier tier = simApplicationManager.getOrCreateSimTier(Collections.<String>emptyList());
        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setName(hostId);
        node.setUniqueLocalId(hostId);
        node.setComponentId(tier.getId());
        node.setMachineId(machineInstanceId.get());
        node = applicationComponentManager.createApplicationComponentNodeDupsOk(node);
        // The node is created live and flipped only when forceHistorical is set, with the same
        // flags markSimNodesAsHistorical uses.
        if (forceHistorical) {
            applicationComponentManager.updateNodeHistoricalState(node.getId(), true, false);
        }
        // Only newly created nodes reach this call. Reused nodes return before it.
        simApplicationManager.machineCreated(accountId, machineInstanceId.get(), tier.getId(), node.getId());
        log.info("Created sim node {} for machine {} ({}, {}) of account {}", node.getId(), machineInstanceId.get(), hostName, ip, accountId);
        return node.getId();
    }

    @Override
    public void markSimNodesAsHistorical(long accountId, Set<Long> nodeIds) {
        for (Long nodeId : nodeIds) {
            // Each node is handled on its own, so a ServerException for one is logged and the loop
            // continues with the rest.
            try {
                applicationComponentManager.updateNodeHistoricalState(nodeId, true, false);
                NodeProto.Node node = metadataCache.getNodeById(nodeId);
                // The node is read back from the cache after the update. If it is missing or has
                // no machine, its mapper entry is not invalidated.
                if (node != null && node.hasMachine()) {
                    simMachineIdToNodeIdMapper.invalidateSimMachineId(accountId, node.getMachine());
                }
            } catch (ServerException e) {
                // SLF4J treats the trailing exception as the throwable, so its stack trace is
                // logged with the message.
                log.warn("Could not mark sim node {} of account {} historical", nodeId, accountId, e);
            }
        }
    }
}
