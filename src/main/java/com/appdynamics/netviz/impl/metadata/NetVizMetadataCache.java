package com.appdynamics.netviz.impl.metadata;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.metadata.INetVizMetadataCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the network agent each node reports through in memory, written through to the store so the
 * mapping outlives a restart; a node not yet in memory is looked up in the store. The agents
 * themselves are read from the store, so their state is always the stored one.
 */
@Singleton
public class NetVizMetadataCache implements INetVizMetadataCache {

    private static final Logger log = LoggerFactory.getLogger(NetVizMetadataCache.class);

    private final NetVizMetadataStore store;
    private final Map<Long, Long> agentIdByNodeId = new ConcurrentHashMap<>();

    @Inject
    public NetVizMetadataCache(NetVizMetadataStore store) {
        this.store = store;
    }

    @Override
    public void setActiveNodeIdForAgentId(long agentId, long nodeId) {
        Long previous = agentIdByNodeId.get(nodeId);
        if (previous != null && previous == agentId) {
            return;
        }
        store.saveAgentNode(agentId, nodeId, System.currentTimeMillis());
        agentIdByNodeId.put(nodeId, agentId);
        log.debug("NetViz: node {} now reports through network agent {} (was {})", nodeId, agentId, previous);
    }

    @Override
    public Optional<Long> getNetworkAgentIdByNodeId(long nodeId) {
        Long agentId = agentIdByNodeId.get(nodeId);
        if (agentId != null) {
            return Optional.of(agentId);
        }
        Optional<Long> stored = store.findAgentIdByNodeId(nodeId);
        stored.ifPresent(id -> agentIdByNodeId.putIfAbsent(nodeId, id));
        return stored;
    }

    @Override
    public Optional<NetVizAgent> getNetworkAgentByAgentId(long agentId) {
        return store.findAgentById(agentId);
    }

    /**
     * Forgets the nodes that report through any of the given (removed) agents.
     */
    public void removeAgents(Set<Long> agentIds) {
        agentIdByNodeId.values().removeIf(agentIds::contains);
    }
}
