/*
 * Declares both halves of the network visibility exchange: getters for what the agent sent and
 * setters for the reply. NetVizControllerConfigurationRequest implements them over one payload;
 * there, missing values give 0 for the agent id, false for the registration flag and null for the
 * info and collections.
 */
package com.fenvetra.ee.rest.controller.request.spi.controller;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionStatus;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionType;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfiguration;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationRequest;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationResponse;
import com.appdynamics.netviz.api.dto.metadata.NetVizIPMetadata;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;

import java.util.Collection;
import java.util.Map;

/**
 * Configuration request of a network visibility agent (registration, IP metadata, flow groups,
 * status of configuration actions) and the reply with its configuration.
 */
public interface INetVizControllerConfigurationRequest extends IControllerRequest, IAgentRequest, IAppAgentRequest
{
    String getAccessKey();

    long getAgentId();

    NetVizAgent getAgentInfo();

    boolean isRegistrationRequest();

    Collection<NetVizIPMetadata> getIPMetadataRegistrationRequests();

    Collection<Long> getActiveFlowGroupRequests();

    Collection<FlowGroupsRegistrationRequest> getFlowGroupsRegistrationRequests();

    /**
     * Statuses are keyed by a Long per configuration action, while the reply's
     * setAgentConfigActions is keyed by action type.
     */
    Map<Long, NetVizAgentConfigActionStatus> getConfigActionStatus();

    /**
     * The reply side starts here; none of these setters has a matching getter in this interface.
     */
    void setAgentId(long agentId);

    void setAgentInfoRequest(boolean agentInfoRequest);

    void setAgentConfiguration(NetVizAgentConfiguration agentConfiguration);

    void setRegistrationRequired(boolean registrationRequired);

    void setFlowGroupsRegistrationsResponse(FlowGroupsRegistrationResponse response);

    void setAgentConfigActions(Map<NetVizAgentConfigActionType, NetVizAgentConfigAction> actions);

    void setDeletedFlowGroupIds(Collection<Long> deletedFlowGroupIds);

    /**
     * Tells the agent in the reply whether monitoring is disabled for it.
     */
    void isMonitoringDisabled(boolean monitoringDisabled);
}
