/*
 * For one node, gathers the pending flow group registration reply and the configuration actions of
 * the node's network agent that still await a status, and wraps them in one response, or returns
 * nothing when there is neither. getResponseConfig asks the flow group requests handler for the
 * node's registration response, then resolves the node's agent through the metadata cache and
 * reads that agent's unreported actions from the store, keeping one action per action type.
 */
package com.appdynamics.netviz.impl.config.channel.response;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionType;
import com.appdynamics.netviz.api.dto.config.NetVizAgentConfigResponse;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationResponse;
import com.appdynamics.netviz.api.metadata.INetVizMetadataCache;
import com.appdynamics.netviz.impl.config.channel.requests.FlowGroupRequestsHandler;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Builds the reply configuration for the network agent of a node: the flow group registration
 * response collected for the node, and the configuration actions of the node's agent that the
 * agent has not reported a status for yet (the newest of each action type).
 */
@Singleton
public class NetVizAgentConfigResponseHandler implements INetVizAgentConfigResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(NetVizAgentConfigResponseHandler.class);

    private final FlowGroupRequestsHandler flowGroupRequestsHandler;
    private final INetVizMetadataCache metadataCache;
    private final NetVizMetadataStore store;

    @Inject
    public NetVizAgentConfigResponseHandler(FlowGroupRequestsHandler flowGroupRequestsHandler,
                                            INetVizMetadataCache metadataCache, NetVizMetadataStore store) {
        this.flowGroupRequestsHandler = flowGroupRequestsHandler;
        this.metadataCache = metadataCache;
        this.store = store;
    }

    @Override
    public Optional<NetVizAgentConfigResponse> getResponseConfig(long nodeId) {
        // The registration response is asked for before the agent lookup and whether or not an
        // agent is known, so a node with no mapped agent can still get a reply carrying only the
        // registration response.
        Optional<FlowGroupsRegistrationResponse> registrationResponse =
                flowGroupRequestsHandler.takeRegistrationResponse(nodeId);
        // Keyed by action type, so at most one action per type is sent; a HashMap gives no order
        // among the types.
        Map<NetVizAgentConfigActionType, NetVizAgentConfigAction> actionByType = new HashMap<>();
        Optional<Long> agentId = metadataCache.getNetworkAgentIdByNodeId(nodeId);
        if (agentId.isPresent()) {
            // Oldest first, so a newer action of a type replaces an older one.
            for (NetVizAgentConfigAction action : store.findUnreportedConfigActions(agentId.get())) {
                // An action without a type has no key to go under, so it is logged and left out;
                // nothing here marks it reported, so the store returns it again on every later
                // call.
                if (action.getConfigurationActionType() == null) {
                    log.warn("NetViz: configuration action {} of agent {} has no action type and is not sent",
                            action.getConfigActionId(), agentId.get());
                    continue;
                }
                actionByType.put(action.getConfigurationActionType(), action);
            }
        }
        // Example: no registration response and only typeless unreported actions leave the map
        // empty, so the result is empty rather than a response with nothing in it.
        if (!registrationResponse.isPresent() && actionByType.isEmpty()) {
            return Optional.empty();
        }
        NetVizAgentConfigResponse response = new NetVizAgentConfigResponse();
        registrationResponse.ifPresent(response::setFlowGroupsRegistrationResponse);
        // The action map is only set when it has entries, so a reply with just a registration
        // response leaves that field at the response object's default.
        if (!actionByType.isEmpty()) {
            response.setAgentConfigActionByActionType(actionByType);
        }
        return Optional.of(response);
    }
}
