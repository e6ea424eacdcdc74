/*
 * Handles each network-visibility agent's binary configuration exchange. _handleRequest first
 * resolves the agent id, registering a new agent or reusing a stored one when the payload is a
 * registration. It then checks that the metadata cache maps the node to this agent and that the
 * access key passes two license checks; if not, it sends a monitoring-disabled response and stops.
 * Otherwise it records the node's active agent, passes each non-empty payload section to its own
 * collaborator, and copies any pending per-node configuration into the response before sending it.
 * The collaborators are fetched once from the injector and kept in fields for the handler's
 * lifetime.
 */
package com.fenvetra.ee.controller.servlet.handlers.netviz;

import com.appdynamics.licensing.LicenseManager;
import com.appdynamics.netviz.api.config.INetVizAgentManager;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionStatus;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfiguration;
import com.appdynamics.netviz.api.dto.config.NetVizAgentConfigResponse;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupsRegistrationRequest;
import com.appdynamics.netviz.api.dto.metadata.NetVizIPMetadata;
import com.appdynamics.netviz.api.metadata.INetVizMetadataCache;
import com.appdynamics.netviz.impl.config.channel.requests.ActiveFlowGroupRequestsHandler;
import com.appdynamics.netviz.impl.config.channel.requests.FlowGroupRequestsHandler;
import com.appdynamics.netviz.impl.config.channel.requests.IPMetadataRequestHandler;
import com.appdynamics.netviz.impl.config.channel.requests.NetVizAgentConfigRequestHandler;
import com.appdynamics.netviz.impl.config.channel.response.INetVizAgentConfigResponseHandler;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.handlers.AControllerAgentServletHandler;
import com.fenvetra.ee.controller.servlet.handlers.RequestContext;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.NetVizControllerConfigurationRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.INetVizControllerConfigurationRequest;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The request payload and the response payload share the INetVizControllerConfigurationRequest
 * type, so the same accessors and setters appear on both throughout the handler.
 */
@MappedContextualLoggingType(ContextualLoggingType.NETVIZ_CONFIGURATION)
public class NetVizConfigurationRequestHandler extends AControllerAgentServletHandler<INetVizControllerConfigurationRequest> {

    private static final Logger log = LoggerFactory.getLogger(NetVizConfigurationRequestHandler.class);
    /**
     * Holds, per node id, the pending flow group registration responses, config actions and
     * deleted flow group ids that prepareResponse copies into the reply.
     */
    protected INetVizAgentConfigResponseHandler responseHandler;
    protected INetVizAgentManager agentManager;
    protected LicenseManager licenseManager;
    protected FlowGroupRequestsHandler flowGroupsHandler;
    /**
     * Used for agent lookup by unique host id, node-to-agent mapping, storing agent info, and
     * recording config action statuses.
     */
    protected NetVizAgentConfigRequestHandler configHandler;
    protected IPMetadataRequestHandler ipMetadataRequestHandler;
    protected ActiveFlowGroupRequestsHandler activeFlowGroupRequestsHandler;
    private final IConfigurationManager configurationManager;
    /**
     * Maps node id to active agent id and agent id to agent; validationCheckFailed reads it, and
     * _handleRequest writes the node's active agent only after validation passes.
     */
    private final INetVizMetadataCache netVizMetadataCache;
    /**
     * License-failure warnings go through this logger's throttleWithArgumentLogWarn, so an agent
     * that fails on every request does not write a warning each time; the numeric arguments are
     * passed as they stand.
     */
    private final static RepetitiveMessageLogger repetitiveLogger = new RepetitiveMessageLogger(ServiceMarker.NETVIZ,
        ModuleMarker.AGENT_AUTHORIZATION, NetVizConfigurationRequestHandler.log,
        1L, 86400L, 1000L);
    public static final String EMPTY_LOG_ID = "";
    private static final String NETVIZ_HIGHEST_DMM_MODE = "netviz.highest.dmm.mode";

	public NetVizConfigurationRequestHandler(Context context) {
		super(context);
		// The collaborators come from the statically held Guice injector rather than from
		// constructor arguments, so that injector must be set up before any handler is
		// constructed.
		Injector injector = GuiceEJBInjectorHolder.getInjector();
        this.responseHandler = injector.getInstance(INetVizAgentConfigResponseHandler.class);
        this.agentManager = injector.getInstance(INetVizAgentManager.class);
        this.licenseManager = injector.getInstance(LicenseManager.class);
        this.flowGroupsHandler = injector.getInstance(FlowGroupRequestsHandler.class);
        this.configHandler = injector.getInstance(NetVizAgentConfigRequestHandler.class);
        this.configurationManager = injector.getInstance(IConfigurationManager.class);
        this.netVizMetadataCache = injector.getInstance(INetVizMetadataCache.class);
        this.ipMetadataRequestHandler = injector.getInstance(IPMetadataRequestHandler.class);
        this.activeFlowGroupRequestsHandler = injector.getInstance(ActiveFlowGroupRequestsHandler.class);
	}

	@Override
	public String getURIIdentifier() {
		// URI segment by which the servlet routes agent configuration requests to this handler.
		return "netvizagentconfiguration";
	}
	@Override
	protected String getLoggerName() {
		return "com.appdynamics.NETVIZ";
	}

	@Override
	protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response)
			throws IOException, RequestReadException, ServerException {

        // The order matters: the agent id must be resolved before validation can compare it with
        // the cached mapping, and nothing is processed or cached for a request that fails
        // validation.
        INetVizControllerConfigurationRequest netVizRequest =  getPayloadRequest();
        INetVizControllerConfigurationRequest netVizResponse = getPayloadResponse();
        long agentId = handleAgentRegistration(netVizRequest, netVizResponse);
        // When this returns true the response has already been sent, so returning here avoids
        // writing a second reply.
        if(validationCheckFailed(agentId, netVizRequest, netVizResponse))
        {
            return;
        }
        // Recorded only after the agent passed the mapping and license checks, so a rejected agent
        // is never made the node's active agent.
        netVizMetadataCache.setActiveNodeIdForAgentId(agentId, netVizRequest.getComponentNodeId());
        processRequest(netVizRequest,netVizResponse);
        prepareResponse(netVizRequest,netVizResponse);

        // The servlet response is taken from the current thread's request context, not from the
        // response parameter.
        final RequestContext<INetVizControllerConfigurationRequest> requestInfo =
                currentThreadRequestInfo.get();
        netVizResponse.sendSuccessMessage(requestInfo.getServletResponse() , "Controller issued updated netviz configuration",false);
	}

    /**
     * Each step reads one section of the payload and does nothing when that section is null or
     * empty, so a heartbeat carrying no data passes straight through to prepareResponse.
     */
    protected void processRequest(INetVizControllerConfigurationRequest netVizRequest, INetVizControllerConfigurationRequest netVizResponse) throws ServerException {
        processFlowGroupsRequest(netVizRequest, netVizResponse);
        processAgentInfoRequest(netVizRequest, netVizResponse);
        processConfigActionRequest(netVizRequest, netVizResponse);
        processIPMetadataRequest(netVizRequest, netVizResponse);
        processActiveFlowGroupsRequest(netVizRequest, netVizResponse);
    }

    private void processIPMetadataRequest(INetVizControllerConfigurationRequest netVizRequest, INetVizControllerConfigurationRequest netVizResponse) {
        Collection<NetVizIPMetadata> ipMetadataList = netVizRequest.getIPMetadataRegistrationRequests();
        // Null and empty collections are both skipped, so the handler is never called with nothing
        // to register.
        if (ipMetadataList != null && !ipMetadataList.isEmpty()) {
            ipMetadataRequestHandler.handleIpMetadataRegistration(ipMetadataList);
            log.debug(String.format("NetViz: Received IpMetadata by node Id [%d], request=[%s]", netVizRequest.getComponentNodeId(), ipMetadataList.toString()));
        }
    }

    private void processActiveFlowGroupsRequest(INetVizControllerConfigurationRequest netVizRequest, INetVizControllerConfigurationRequest netVizResponse) {
        // The node id is boxed here and passed as is; the handler receives it together with the
        // list of flow group ids the agent reports as active.
        Long nodeId = netVizRequest.getComponentNodeId();
        Collection<Long> activeFlowGroupIds = netVizRequest.getActiveFlowGroupRequests();
        if (activeFlowGroupIds != null && !activeFlowGroupIds.isEmpty()) {
            log.debug(String.format("NetViz: Received active flow group data from node Id [%d], request=[%s]", netVizRequest.getComponentNodeId(), activeFlowGroupIds.toString()));
            activeFlowGroupRequestsHandler.handleActiveFlowGroupRequests(nodeId, activeFlowGroupIds);
        }
    }

    protected void prepareResponse(INetVizControllerConfigurationRequest netVizRequest, INetVizControllerConfigurationRequest netVizResponse) {
        long nodeId = netVizRequest.getComponentNodeId();
        // Looked up by node id, not agent id, so what is returned depends on the node the agent
        // reports through.
        Optional<NetVizAgentConfigResponse> netVizAgentConfigResponseOptional = responseHandler.getResponseConfig(nodeId);
        if(log.isDebugEnabled()) {
            log.debug(String.format("NetViz: configuration response for node Id=[%d], netVizResponse=[%s]",
                    nodeId, netVizAgentConfigResponseOptional.toString()));
        }
        // With no pending configuration the response keeps only what registration or validation
        // set earlier, such as the agent id or configuration, and carries no flow group or action
        // data.
        if(netVizAgentConfigResponseOptional.isPresent()) {
            log.debug(String.format("NetViz: Sending Response for node Id=[%d], response=[%s]",
                    nodeId, netVizAgentConfigResponseOptional.toString()));
            NetVizAgentConfigResponse response = netVizAgentConfigResponseOptional.get();
            netVizResponse.setFlowGroupsRegistrationsResponse(response.getFlowGroupsRegistrationResponse());
            netVizResponse.setAgentConfigActions(response.getAgentConfigActionByActionType());
            netVizResponse.setDeletedFlowGroupIds(response.getDeletedFlowGroupIds());
        }
    }
    @Override
    protected void validateAgentRequest(AControllerRequest request) throws ServerException {
        // Delegates unchanged to the base class; validationCheckFailed calls it through this
        // override.
        super.validateAgentRequest(request);
    }
    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling netviz config request. ";
    }

	@Override
	protected boolean isBinaryRequest() {
		// The payload is read as a binary body, decoded into the class returned by
		// getRequestPayloadClass.
		return true;
	}
	@SuppressWarnings("rawtypes")
	@Override
	protected Class getRequestPayloadClass(HttpServletRequest request) {
		// Every request to this URI is decoded as this concrete type, which is why
		// validationCheckFailed can cast the request to it.
		return NetVizControllerConfigurationRequest.class;
	}
    protected void processFlowGroupsRequest(INetVizControllerConfigurationRequest netVizRequest, INetVizControllerConfigurationRequest netVizResponse) {
        Collection<FlowGroupsRegistrationRequest> registrationRequests = netVizRequest.getFlowGroupsRegistrationRequests();
        // Registration data is skipped when absent; the flow group handler receives only the
        // collection, not the node id, which is used here just for logging.
        if (registrationRequests != null && !registrationRequests.isEmpty()) {
            long nodeId = netVizRequest.getComponentNodeId();
            flowGroupsHandler.handleRegistrationRequest(registrationRequests);
            log.debug(String.format("NetViz: Received NetViz Flow groups registration data for for node Id [%d], request=[%s]", nodeId, registrationRequests.toString()));
        }
    }

    protected void processAgentInfoRequest(INetVizControllerConfigurationRequest netVizRequest, INetVizControllerConfigurationRequest netVizResponse) throws ServerException {
        long nodeId = netVizRequest.getComponentNodeId();
        long accountId = userAccMgr.getCurrentAccountId();
        NetVizAgent netVizAgentInfo = netVizRequest.getAgentInfo();
        // Agent info in a registration request is skipped here because handleAgentRegistration
        // already stored it for a new agent or mapped the existing one to the node.
        if (netVizAgentInfo != null && !netVizRequest.isRegistrationRequest()) {
            configHandler.handleAgentInfo(nodeId, accountId, netVizAgentInfo);
            log.debug(String.format("NetViz: Received NetViz agent info data for node Id [%d], request=[%s]", nodeId, netVizAgentInfo.toString()));
        }
    }

    protected void processConfigActionRequest(INetVizControllerConfigurationRequest netVizRequest,
                                              INetVizControllerConfigurationRequest netVizResponse) throws ServerException{
        long nodeId = netVizRequest.getComponentNodeId();
        Map<Long, NetVizAgentConfigActionStatus> configActionStatus = netVizRequest.getConfigActionStatus();
        // Statuses are keyed by a Long id; an empty or missing map means the agent reported no
        // action results this time.
        if (configActionStatus != null && !configActionStatus.isEmpty()) {
            configHandler.handleAgentConfigAction(nodeId, configActionStatus);
            log.debug(String.format("NetViz: Received config action status from for node Id [%d], request=[%s]", nodeId, configActionStatus.toString()));
        }
    }

    /**
     * Example: a registration whose unique host id matches stored agent 42 returns 42 and puts
     * that agent's id, state and DMM mode into the response; an unknown host is stored through
     * handleAgentInfo and its new id returned; a non-registration request returns the id the agent
     * sent, without any lookup.
     */
    protected long handleAgentRegistration(INetVizControllerConfigurationRequest netVizRequest, INetVizControllerConfigurationRequest netVizResponse) throws ServerException {
        long nodeId = netVizRequest.getComponentNodeId();
        long accountId = userAccMgr.getCurrentAccountId();
        NetVizAgent agent = netVizRequest.getAgentInfo();
        long agentId;
        if (netVizRequest.isRegistrationRequest()) {
            // Registration requests must carry agent info, since its unique host id is read here
            // without a null check.
            Optional<NetVizAgent> existingAgent = configHandler.getRegisteredAgent(agent.getUniqueHostId());

            if(existingAgent.isPresent())
            {
                agentId = existingAgent.get().getId();
                NetVizAgentConfiguration agentConfiguration = new NetVizAgentConfiguration();
                agentConfiguration.setId(agentId);
                agentConfiguration.setState(existingAgent.get().getState());
                agentConfiguration.setNetVizDmmMode(existingAgent.get().getNetVizDmmMode());
                // Send the configurations of existing Agent to Agent if present in DB
                netVizResponse.setAgentConfiguration(agentConfiguration);
                // Flags the reply as carrying agent information, so the agent receives its stored
                // state and DMM mode instead of starting fresh.
                netVizResponse.setAgentInfoRequest(true);
                netVizResponse.setAgentId(agentId);
                log.debug(String.format("NetViz: Agent Already Present in Controller DB, Sending configurations {%s} to Agent", agentConfiguration.toString()));
                // Binds the already known agent to the node it is now registering through.
                configHandler.handleAgentNodeMapping(existingAgent.get(),nodeId);
            }
            else {
                // The id comes from storing the agent info, so the new agent's id is known only
                // after this call.
                agentId = configHandler.handleAgentInfo(nodeId, accountId, agent);
                netVizResponse.setAgentId(agentId);
                log.debug(String.format("NetViz: New NetViz Agent with ID {%d} is registered with Controller", agentId));
            }
        }
        else {
            // Taken from the request as sent; validationCheckFailed then checks it against the
            // node's cached agent.
            agentId = netVizRequest.getAgentId();
        }
        return agentId;
    }
    /**
     * Returns true when the request is rejected, in which case the response has already been sent;
     * false means the caller should continue processing.
     */
    protected boolean validationCheckFailed(long agentId, INetVizControllerConfigurationRequest netVizRequest, INetVizControllerConfigurationRequest netVizResponse) throws ServerException, IOException {
        boolean validationFailed = false;
        Optional<Long> agentIdOptional = netVizMetadataCache.getNetworkAgentIdByNodeId(netVizRequest.getComponentNodeId());
        // If the active Agent mapped with the node Id is this Agent, validate it
        if(agentIdOptional.isPresent() && agentIdOptional.get() == agentId) {
            try {
                final NetVizAgent netvizAgent = netVizMetadataCache.getNetworkAgentByAgentId(agentId).get();
                validateAgentRequest((NetVizControllerConfigurationRequest) netVizRequest);
                // Two steps: authorize registration for the access key and host id, then check the
                // license for the account and agent id; a LicenseException from either marks the
                // request failed, while other exceptions propagate.
                licenseManager.authorizeSystemAgentRegistration(netVizRequest.getAccessKey(), AgentType.NETVIZ_AGENT, Collections.emptySet(), netvizAgent.getUniqueHostId());
                licenseManager.systemAgentRegistrationLicenseCheck(userAccMgr.getCurrentAccount().getId(), netVizRequest.getAccessKey(), AgentType.NETVIZ_AGENT, agentId);
                log.debug(String.format("NetViz: successfully checked out netviz license for agent={%d} through node={%d}", agentId, netVizRequest.getComponentNodeId()));

            } catch (LicenseException licenseException) {
                // The warning reports the agent id carried by the request alongside the node id
                // and the license failure message.
                repetitiveLogger.throttleWithArgumentLogWarn(EMPTY_LOG_ID,
                        "NetViz: Disabling agent for node id [{}], netviz agent id [{}] due to license validation failure [{}]",
                        netVizRequest.getComponentNodeId(), netVizRequest.getAgentId(), licenseException.getMessage());
                validationFailed = true;
            }
        }
        else
        {
            // Registration is requested only for a mapping mismatch; a license failure leaves this
            // flag unset and only disables monitoring.
            netVizResponse.setRegistrationRequired(true);
            validationFailed = true;
        }
        // Called with the outcome either way, so a passing request explicitly reports monitoring
        // as enabled.
        netVizResponse.isMonitoringDisabled(validationFailed);
        if(validationFailed) {
            final RequestContext<INetVizControllerConfigurationRequest> requestInfo =
                    currentThreadRequestInfo.get();
            // Failures are sent through the same sendSuccessMessage call as the normal path, so
            // the agent learns of them from the disabled and registration flags in the payload.
            netVizResponse.sendSuccessMessage(requestInfo.getServletResponse(), "validation failed", false);
        }
        return validationFailed;
    }
}
