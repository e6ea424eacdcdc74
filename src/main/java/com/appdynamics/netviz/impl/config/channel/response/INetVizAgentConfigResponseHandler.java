package com.appdynamics.netviz.impl.config.channel.response;

import com.appdynamics.netviz.api.dto.config.NetVizAgentConfigResponse;
import java.util.Optional;

/**
 * Builds the configuration responses for network agents.
 */
public interface INetVizAgentConfigResponseHandler {

    /**
     * The configuration to send back to the network agent of the given node, if there is any.
     */
    Optional<NetVizAgentConfigResponse> getResponseConfig(long nodeId);
}
