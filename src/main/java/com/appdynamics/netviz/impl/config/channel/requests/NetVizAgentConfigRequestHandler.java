package com.appdynamics.netviz.impl.config.channel.requests;

import com.appdynamics.netviz.api.config.INetVizAgentManager;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionStatus;
import com.appdynamics.netviz.api.metadata.INetVizMetadataCache;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.Optional;

/**
 * Handles the agent parts of a network agent's configuration request: registration lookups, agent
 * info updates, the node the agent reports through, and the status of configuration actions.
 */
@Singleton
public class NetVizAgentConfigRequestHandler {

    private static final Logger log = LoggerFactory.getLogger(NetVizAgentConfigRequestHandler.class);

    private final INetVizAgentManager agentManager;
    private final INetVizMetadataCache metadataCache;
    private final RequestContextProvider<RequestContext> contextProvider;

    @Inject
    public NetVizAgentConfigRequestHandler(INetVizAgentManager agentManager, INetVizMetadataCache metadataCache,
                                           RequestContextProvider<RequestContext> contextProvider) {
        this.agentManager = agentManager;
        this.metadataCache = metadataCache;
        this.contextProvider = contextProvider;
    }

    /**
     * The stored agent of the host, if the host registered before.
     */
    public Optional<NetVizAgent> getRegisteredAgent(String uniqueHostId) {
        return agentManager.getAgentByHostId(uniqueHostId);
    }

    /**
     * Stores the agent info sent through the given node and makes that node the agent's active
     * node. An agent without an id of its own is matched to the agent already mapped to the node;
     * with none, a new agent is created. Returns the agent's id.
     */
    public long handleAgentInfo(long nodeId, long accountId, NetVizAgent agent) throws ServerException {
        Long agentId = null;
        if (agent.getId() >= 0) {
            agentId = agent.getId();
        } else {
            Optional<Long> mappedAgentId = metadataCache.getNetworkAgentIdByNodeId(nodeId);
            if (mappedAgentId.isPresent()) {
                agentId = mappedAgentId.get();
            }
        }
        long storedAgentId = agentManager.createOrUpdateAgentInfo(agentId, accountId, agent);
        agent.setId(storedAgentId);
        metadataCache.setActiveNodeIdForAgentId(storedAgentId, nodeId);
        log.debug("NetViz: stored agent info of agent {} reported through node {}", storedAgentId, nodeId);
        return storedAgentId;
    }

    /**
     * Makes the given node the active node of an agent that registered before.
     */
    public void handleAgentNodeMapping(NetVizAgent agent, long nodeId) {
        metadataCache.setActiveNodeIdForAgentId(agent.getId(), nodeId);
    }

    /**
     * Stores the status of the configuration actions the agent reported through the given node,
     * for the account of the current request.
     */
    public void handleAgentConfigAction(long nodeId, Map<Long, NetVizAgentConfigActionStatus> configActionStatus)
            throws ServerException {
        long accountId = contextProvider.get().getAccountId();
        agentManager.createOrUpdateAgentConfigActionStatus(accountId, configActionStatus);
        log.debug("NetViz: stored {} config action statuses reported through node {}", configActionStatus.size(), nodeId);
    }
}
