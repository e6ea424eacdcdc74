/*
 * Handles the controller side of app agent registration through two public entry points that share
 * one private response builder. handleAgentRegistrationRequest resolves the application and tier
 * only when the request names all of them for an app agent. It then registers the node, moves a
 * tierless node into the resolved tier, builds the response and, on an initial attempt, adds a
 * node metric tree event. buildRegistrationResponse builds the same response for a node already
 * registered, found by id. All state lives in the six injected collaborators; nothing is kept per
 * request.
 */
package com.appdynamics.modules.apm.registration.agent.impl.service;

import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.appdynamics.modules.apm.registration.agent.model.AgentRegistrationInfo;
import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.appdynamics.modules.apm.registration.agent.service.AgentRegistrationService;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationComponentCreator;
import com.appdynamics.modules.apm.registration.agent.service.ApplicationCreator;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.events.AddNodeMetricTreeEvent;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

/**
 * Registers app agents: the application and tier the request names are found or created, the node
 * is found or created (with its machine) by the application component manager and a node created
 * anew is placed in that tier under the node name of the request; the response carries the ids of
 * the node and the controller identity the agent reports with.
 */
@Singleton
public class AgentRegistrationServiceImpl implements AgentRegistrationService {

    /**
     * Registers, looks up and updates nodes, and maps a node id to its application id.
     */
    private final IApplicationComponentManagerInternal applicationComponentManager;
    /**
     * Supplies the machines configuration, and only when the new backend resolution is disabled.
     */
    private final IAgentBusinessTransactionConfigurationManager agentBtConfigurationManager;
    /**
     * Source of the controller identity values copied into each response.
     */
    private final IConfigurationManagerInternal configurationManager;
    private final IUserAccountManager userAccountManager;
    private final ApplicationCreator applicationCreator;
    private final ApplicationComponentCreator applicationComponentCreator;

    @Inject
    public AgentRegistrationServiceImpl(IApplicationComponentManagerInternal applicationComponentManager,
                                        IAgentBusinessTransactionConfigurationManager agentBtConfigurationManager,
                                        IConfigurationManagerInternal configurationManager,
                                        IUserAccountManager userAccountManager,
                                        ApplicationCreator applicationCreator,
                                        ApplicationComponentCreator applicationComponentCreator) {
        this.applicationComponentManager = applicationComponentManager;
        this.agentBtConfigurationManager = agentBtConfigurationManager;
        this.configurationManager = configurationManager;
        this.userAccountManager = userAccountManager;
        this.applicationCreator = applicationCreator;
        this.applicationComponentCreator = applicationComponentCreator;
    }

    @Override
    public AgentControllerRegistrationResponse handleAgentRegistrationRequest(AgentControllerRegistrationRequest request,
                                                                              RegistrationConfig registrationConfig,
                                                                              String accountKey,
                                                                              ContextualLogger contextualLogger) throws ServerException {
        // Bundles the names, force flag and agent type so that the tier check below and the node
        // registration work from the same data.
        AgentRegistrationInfo registrationInfo = new AgentRegistrationInfo(request.getApplicationName(), request.getTierName(),
                request.getNodeName(), request.isForceAgentRegistrationConfig(), request.getAgentType());

        ApplicationComponent tier = null;
        // tier stays null unless the request carries complete registration info for an app agent.
        // With tier null, the node is still registered but is not moved into any tier below.
        if (registrationInfo.isFullAgentRegistrationInfoSpecified(AgentType.APP_AGENT)) {
            // The application is found or created by name first, because the tier lookup needs its
            // id.
            Application application = applicationCreator.getOrCreateApplication(request.getApplicationName());
            tier = applicationComponentCreator.getOrCreateApplicationComponent(application.getId(), request.getTierName(),
                    request.getAgentType());
        }

        // Runs on every request, with or without a tier. The returned node carries the machine id
        // and its current component id, and the component id decides the next step.
        ApplicationComponentNode node = applicationComponentManager.registerApplicationComponentNode(
                request.getUniqueHostInformation(),
                request.getNodeUniqueId(),
                request.getMachineInfo(),
                request.getJvmInfo(),
                request.getAgentType(),
                request.getInstallDir(),
                request.getAgentVersion(),
                request.getServerVersion(),
                request.getNumberOfLicenseUnits(),
                registrationInfo,
                request.isInitialAgentRegistrationAttempt());

        // a node created anew belongs to no tier yet
        if (tier != null && node.getComponentId() == 0) {
            // Example: with tier id 42, a fresh node with component id 0 gets component 42 and the
            // request's node name. A node already in component 7 stays there, even if the request
            // names another tier.
            node.setComponentId(tier.getId());
            node.setName(request.getNodeName());
            // The updated node replaces the local one, so the ids passed to buildResponse come
            // from the update result.
            node = applicationComponentManager.updateApplicationComponentNode(node);
        }

        // tierId is the node's component id, so it is 0 when no tier was resolved and the node had
        // none.
        AgentControllerRegistrationResponseImpl response = buildResponse(request, registrationConfig, node.getMachineId(),
                node.getId(), node.getComponentId(), accountKey, contextualLogger);

        // Only an initial registration attempt adds a metric tree event. Its ids are read from the
        // finished response, so they match what the agent receives. If the account id lookup
        // fails, the event carries -1.
        if (request.isInitialAgentRegistrationAttempt()) {
            response.setAddNodeMetricTreeEvent(new AddNodeMetricTreeEvent(getCurrentAccountId(contextualLogger),
                    response.getApplicationId(), response.getTierId(), response.getNodeId()));
        }
        // The isDebugEnabled guard skips building the message string when debug logging is off.
        if (contextualLogger.isDebugEnabled()) {
            contextualLogger.debug("Registered node " + node.getId() + " (" + request.getApplicationName() + "/"
                    + request.getTierName() + "/" + request.getNodeName() + ") on machine " + node.getMachineId());
        }
        return response;
    }

    @Override
    public AgentControllerRegistrationResponse buildRegistrationResponse(AgentControllerRegistrationRequest request,
                                                                         RegistrationConfig registrationConfig,
                                                                         long machineId,
                                                                         long componentNodeId,
                                                                         boolean initAppAgent,
                                                                         String accountKey,
                                                                         ContextualLogger contextualLogger) throws ServerException {
        // Only the node's component id is taken from the stored node; the machine id is used as
        // the caller passed it.
        ApplicationComponentNode node = applicationComponentManager.getApplicationComponentNodeById(componentNodeId);
        // An unknown node id ends in a ServerException, so no response is built for it.
        if (node == null) {
            throw new ServerException("Node " + componentNodeId + " is not registered");
        }
        // Unlike handleAgentRegistrationRequest, this path never sets the node metric tree event.
        return buildResponse(request, registrationConfig, machineId, componentNodeId, node.getComponentId(), accountKey, contextualLogger);
    }

    private AgentControllerRegistrationResponseImpl buildResponse(AgentControllerRegistrationRequest request,
                                                                  RegistrationConfig registrationConfig,
                                                                  long machineId, long nodeId, long tierId,
                                                                  String accountKey,
                                                                  ContextualLogger contextualLogger) throws ServerException {
        // The application id comes from the stored node, not from the names in the request.
        long applicationId = applicationComponentManager.getApplicationIdByNodeId(nodeId);

        AgentControllerRegistrationResponseImpl response = new AgentControllerRegistrationResponseImpl();
        response.setAgentVersion(request.getAgentVersion());
        response.setExitCallInfo(request.getExitCallInfo());
        response.setAgentType(request.getAgentType());
        response.setMachineId(machineId);
        response.setTierId(tierId);
        response.setNodeId(nodeId);
        response.setApplicationId(applicationId);
        response.setAccountKey(accountKey);
        // The account key also serves as the account guid, so both fields get the same value.
        response.setAccountGuid(accountKey);
        response.setCrossAppResolutionEnabled(registrationConfig.isCrossAppCorrelationEnabled());
        response.setControllerGuid(configurationManager.getControllerId());
        response.setServerId(configurationManager.getServerId());
        response.setVendorId(configurationManager.getVendorId());
        response.setControllerVersion(configurationManager.getSchemaVersion());
        response.setPerformanceProfile(configurationManager.getPerformanceProfile());
        // With the new backend resolution on, machinesConfig stays null. Otherwise the cached
        // backend config for this machine and node is fetched, keyed by the request's IP
        // configuration timestamp.
        if (!registrationConfig.isNewAgentBackendResolutionEnabled()) {
            response.setMachinesConfig(agentBtConfigurationManager.getResolvedBackendConfigFromCacheOldWay(machineId, nodeId,
                    request.getIpConfigurationTimeStamp()));
        }
        return response;
    }

    /**
     * Catches every Exception so a failing account lookup does not stop registration. It logs a
     * warning and returns -1, which the metric tree event then carries.
     */
    private long getCurrentAccountId(ContextualLogger contextualLogger) {
        try {
            return userAccountManager.getCurrentAccountId();
        } catch (Exception e) {
            contextualLogger.warn("Unable to get current account id", e);
            return -1;
        }
    }
}
