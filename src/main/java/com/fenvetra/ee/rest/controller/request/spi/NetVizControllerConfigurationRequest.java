/*
 * Carries a network visibility agent's configuration exchange in the payload inherited from
 * ABinaryControllerRequest. Getters read what the agent sent: component node id, agent id and
 * info, registration flag, IP metadata, flow group requests and action statuses. Setters put the
 * reply fields under their own keys. Every accessor goes through one string key constant, so a
 * getter and setter agree only when they share a constant. Getters that cast assume the stored
 * type; missing keys yield 0, false or null depending on the getter.
 */
package com.fenvetra.ee.rest.controller.request.spi;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionStatus;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionType;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfiguration;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationRequest;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationResponse;
import com.appdynamics.netviz.api.dto.metadata.NetVizIPMetadata;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.ABinaryControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.INetVizControllerConfigurationRequest;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.Collection;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/**
 * Configuration request of a network visibility agent and the reply with its configuration.
 */
public class NetVizControllerConfigurationRequest extends ABinaryControllerRequest implements INetVizControllerConfigurationRequest
{
    /**
     * The host-and-port constructor appends this after a slash, giving
     * url/netvizagentconfiguration.
     */
    public static final String URL_SUFFIX = "netvizagentconfiguration";

    /**
     * Payload keys. Each value is the exact string used to store or look up an entry, so changing
     * one changes which entry the accessors reach.
     */
    private static final String ACTIVE_FLOW_GROUP_REQUESTS = "active-flow-group-requests";
    private static final String AGENT_CONFIGURATION = "agent-configuration";
    private static final String AGENT_CONFIG_ACTIONS = "agent-config-actions";
    private static final String AGENT_ID = "agent-id";
    private static final String AGENT_INFO = "agent-info";
    private static final String AGENT_INFO_REQUEST = "agent-info-request";
    /**
     * This is the same string as AppAgentRequestConstants.COMPONENT_NODE_ID, declared again here.
     */
    private static final String COMPONENT_NODE_ID = "component-node-id";
    private static final String CONFIG_ACTION_STATUS = "config-action-status";
    private static final String DELETED_FLOW_GROUP_IDS = "deleted-flow-group-ids";
    private static final String FLOW_GROUPS_REGISTRATIONS_RESPONSE = "flow-groups-registrations-response";
    private static final String FLOW_GROUPS_REGISTRATION_REQUESTS = "flow-groups-registration-requests";
    private static final String I_P_METADATA_REGISTRATION_REQUESTS = "i-p-metadata-registration-requests";
    private static final String MONITORING_DISABLED = "monitoring-disabled";
    private static final String REGISTRATION_REQUEST = "registration-request";
    private static final String REGISTRATION_REQUIRED = "registration-required";

    /**
     * Builds the request from an incoming servlet request. The superclass does the reading and may
     * throw RequestReadException.
     */
    public NetVizControllerConfigurationRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public NetVizControllerConfigurationRequest(ILogger logger)
    {
        super(logger);
    }

    /**
     * After the superclass sets up host, port and machine id, the suffix is added to its url.
     */
    public NetVizControllerConfigurationRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        // The name is a fixed literal, so renaming the class leaves it unchanged.
        return "NetVizControllerConfigurationRequest";
    }

    @Override
    public long getComponentNodeId()
    {
        // The id is kept as text, since setComponentNodeId stores a String. Null or empty gives 0;
        // otherwise the text is parsed, so "42" gives 42 and "abc" throws NumberFormatException.
        Object id = payload.get(COMPONENT_NODE_ID);
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        payload.put(COMPONENT_NODE_ID, componentNodeId);
    }

    @Override
    public long getAgentId()
    {
        Object value = payload.get(AGENT_ID);
        // An absent value gives 0. Any stored type other than Long throws ClassCastException,
        // which is why setAgentId boxes to Long.
        return value == null ? 0L : ((Long) value).longValue();
    }

    @Override
    public NetVizAgent getAgentInfo()
    {
        // Returns null when no info was stored; any other type throws ClassCastException.
        return (NetVizAgent) payload.get(AGENT_INFO);
    }

    @Override
    public boolean isRegistrationRequest()
    {
        Object value = payload.get(REGISTRATION_REQUEST);
        // An absent value means false; a non-Boolean value would throw ClassCastException.
        return value == null ? false : ((Boolean) value).booleanValue();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<NetVizIPMetadata> getIPMetadataRegistrationRequests()
    {
        // The collection and map getters return null when the key is absent. The generic cast is
        // unchecked, so a wrong element type only fails where elements are used.
        return (Collection<NetVizIPMetadata>) payload.get(I_P_METADATA_REGISTRATION_REQUESTS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Long> getActiveFlowGroupRequests()
    {
        return (Collection<Long>) payload.get(ACTIVE_FLOW_GROUP_REQUESTS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<FlowGroupsRegistrationRequest> getFlowGroupsRegistrationRequests()
    {
        return (Collection<FlowGroupsRegistrationRequest>) payload.get(FLOW_GROUPS_REGISTRATION_REQUESTS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<Long, NetVizAgentConfigActionStatus> getConfigActionStatus()
    {
        // Keyed by Long; uses the same unchecked cast and returns null when absent.
        return (Map<Long, NetVizAgentConfigActionStatus>) payload.get(CONFIG_ACTION_STATUS);
    }

    @Override
    public void setAgentId(long agentId)
    {
        payload.put(AGENT_ID, Long.valueOf(agentId));
    }

    @Override
    public void setAgentInfoRequest(boolean agentInfoRequest)
    {
        // Reply setters store under their own keys, and none of the getters above read these keys
        // back.
        payload.put(AGENT_INFO_REQUEST, Boolean.valueOf(agentInfoRequest));
    }

    @Override
    public void setAgentConfiguration(NetVizAgentConfiguration agentConfiguration)
    {
        payload.put(AGENT_CONFIGURATION, agentConfiguration);
    }

    @Override
    public void setRegistrationRequired(boolean registrationRequired)
    {
        payload.put(REGISTRATION_REQUIRED, Boolean.valueOf(registrationRequired));
    }

    @Override
    public void setFlowGroupsRegistrationsResponse(FlowGroupsRegistrationResponse response)
    {
        payload.put(FLOW_GROUPS_REGISTRATIONS_RESPONSE, response);
    }

    @Override
    public void setAgentConfigActions(Map<NetVizAgentConfigActionType, NetVizAgentConfigAction> actions)
    {
        payload.put(AGENT_CONFIG_ACTIONS, actions);
    }

    @Override
    public void setDeletedFlowGroupIds(Collection<Long> deletedFlowGroupIds)
    {
        payload.put(DELETED_FLOW_GROUP_IDS, deletedFlowGroupIds);
    }

    @Override
    public void isMonitoringDisabled(boolean monitoringDisabled)
    {
        // Despite the is- prefix, this stores the flag; getMonitoringDisabled reads it back.
        payload.put(MONITORING_DISABLED, Boolean.valueOf(monitoringDisabled));
    }

    public boolean getMonitoringDisabled()
    {
        // Uses an equality test instead of a cast, so an absent or non-Boolean value gives false
        // instead of throwing.
        return Boolean.TRUE.equals(payload.get(MONITORING_DISABLED));
    }
}
