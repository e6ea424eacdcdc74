package com.appdynamics.netviz.api.metadata;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import java.util.Optional;

/**
 * Cached relations between network agents and the nodes they serve.
 */
public interface INetVizMetadataCache {

    /**
     * Records the node that the network agent currently serves.
     */
    void setActiveNodeIdForAgentId(long agentId, long nodeId);

    Optional<Long> getNetworkAgentIdByNodeId(long nodeId);

    Optional<NetVizAgent> getNetworkAgentByAgentId(long agentId);
}
