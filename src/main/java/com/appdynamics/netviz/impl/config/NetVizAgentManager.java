package com.appdynamics.netviz.impl.config;

import com.appdynamics.netviz.api.config.INetVizAgentManager;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionStatus;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionType;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataCache;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Manages the network agents of the accounts: their stored info, the nodes they report through, and
 * the configuration actions sent to them with the status they report back. New actions start
 * {@link NetVizAgentConfigActionState#PENDING} and go out with the replies to the agent until it
 * reports a status for them.
 */
@Singleton
public class NetVizAgentManager implements INetVizAgentManager {

    private static final Logger log = LoggerFactory.getLogger(NetVizAgentManager.class);

    private final NetVizMetadataStore store;
    private final NetVizMetadataCache metadataCache;

    @Inject
    public NetVizAgentManager(NetVizMetadataStore store, NetVizMetadataCache metadataCache) {
        this.store = store;
        this.metadataCache = metadataCache;
    }

    /**
     * Maps the agent to the account's app agent nodes on the machine with the agent's host name.
     */
    @Override
    public void createAgentNodeMapping(NetVizAgent agent, Long accountId) throws ServerException {
        if (agent.getHostName() == null) {
            throw new ServerException("NetViz: agent " + agent.getId() + " reported no host name to map nodes by");
        }
        List<Long> nodeIds = store.findNodeIdsOnHost(accountId, agent.getHostName());
        for (Long nodeId : nodeIds) {
            metadataCache.setActiveNodeIdForAgentId(agent.getId(), nodeId);
        }
        log.debug("NetViz: mapped agent {} to nodes {} on host {}", agent.getId(), nodeIds, agent.getHostName());
    }

    @Override
    public Optional<NetVizAgent> getAgentByHostId(String uniqueHostIdentifier) {
        return store.findAgentByHostId(uniqueHostIdentifier);
    }

    /**
     * The newest action of each action type, per agent.
     */
    @Override
    public Map<Long, List<NetVizAgentConfigAction>> getLastAgentConfigActionStatus(Set<Long> agentIds)
            throws ServerException {
        Map<Long, List<NetVizAgentConfigAction>> actionsByAgentId = new HashMap<>();
        Map<Long, Set<NetVizAgentConfigActionType>> typesSeenByAgentId = new HashMap<>();
        for (NetVizAgentConfigAction action : store.findConfigActions(agentIds)) {
            if (typesSeenByAgentId.computeIfAbsent(action.getAgentId(), id -> new HashSet<>())
                    .add(action.getConfigurationActionType())) {
                actionsByAgentId.computeIfAbsent(action.getAgentId(), id -> new ArrayList<>()).add(action);
            }
        }
        return actionsByAgentId;
    }

    @Override
    public Map<Long, List<String>> getApplicationsByAgentId(Set<Long> agentIds) {
        return store.findApplicationNamesByAgentIds(agentIds);
    }

    /**
     * Stores the action for each of the agents; empty when no agent is given.
     */
    @Override
    public Optional<Map<Long, NetVizAgentConfigActionState>> configureAgentActionByAgentIds(Set<Long> agentIds,
            NetVizAgentConfigAction configAction) throws ServerException {
        if (agentIds == null || agentIds.isEmpty()) {
            return Optional.empty();
        }
        Map<Long, NetVizAgentConfigActionState> stateByAgentId = new HashMap<>();
        for (Long agentId : agentIds) {
            stateByAgentId.put(agentId, storeAction(agentId, configAction));
        }
        return Optional.of(stateByAgentId);
    }

    /**
     * Stores the action for the agent the node reports through.
     */
    @Override
    public NetVizAgentConfigActionState configureAgentActionByNodeId(Long nodeId, NetVizAgentConfigAction configAction)
            throws ServerException {
        Optional<Long> agentId = metadataCache.getNetworkAgentIdByNodeId(nodeId);
        if (!agentId.isPresent()) {
            throw new ServerException("NetViz: no network agent reports through node " + nodeId);
        }
        return storeAction(agentId.get(), configAction);
    }

    /**
     * Updates the agent with the given id, or stores the agent under its unique host id when no id
     * is given or no agent has it. Returns the agent's id.
     */
    @Override
    public long createOrUpdateAgentInfo(Long agentId, Long tenantId, NetVizAgent netVizAgent) throws ServerException {
        long now = System.currentTimeMillis();
        if (agentId != null && store.updateAgent(agentId, tenantId, netVizAgent, now)) {
            return agentId;
        }
        long storedAgentId = store.saveAgentByHostId(tenantId, netVizAgent, now);
        log.debug("NetViz: stored agent {} of host {}", storedAgentId, netVizAgent.getUniqueHostId());
        return storedAgentId;
    }

    /**
     * Stores the reported status of each action (keyed by action id) and returns the reported state
     * by the id of the action's agent; actions unknown to the account are skipped.
     */
    @Override
    public Map<Long, NetVizAgentConfigActionState> createOrUpdateAgentConfigActionStatus(Long tenantId,
            Map<Long, NetVizAgentConfigActionStatus> agentConfigActionStatusMap) throws ServerException {
        Map<Long, NetVizAgentConfigActionState> stateByAgentId = new HashMap<>();
        for (Map.Entry<Long, NetVizAgentConfigActionStatus> entry : agentConfigActionStatusMap.entrySet()) {
            Optional<Long> agentId = store.updateConfigActionStatus(tenantId, entry.getKey(), entry.getValue());
            if (agentId.isPresent()) {
                stateByAgentId.put(agentId.get(), entry.getValue().getNetVizAgentConfigActionState());
            } else {
                log.warn("NetViz: status reported for unknown configuration action {} of account {}",
                        entry.getKey(), tenantId);
            }
        }
        return stateByAgentId;
    }

    @Override
    public void handleAccountDelete(Long accounId) {
        Set<Long> agentIds = store.deleteAccount(accounId);
        metadataCache.removeAgents(agentIds);
        log.debug("NetViz: removed the network agents {} of account {}", agentIds, accounId);
    }

    private NetVizAgentConfigActionState storeAction(long agentId, NetVizAgentConfigAction configAction)
            throws ServerException {
        Optional<Long> actionId = store.saveConfigAction(agentId, configAction, NetVizAgentConfigActionState.PENDING,
                System.currentTimeMillis());
        if (!actionId.isPresent()) {
            throw new ServerException("NetViz: no network agent with id " + agentId);
        }
        log.debug("NetViz: stored configuration action {} for agent {}", actionId.get(), agentId);
        return NetVizAgentConfigActionState.PENDING;
    }
}
