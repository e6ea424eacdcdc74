package com.appdynamics.modules.apm.registration.agent.impl.service;

import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.appdynamics.modules.apm.registration.agent.model.AgentRegistrationInfo;
import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.appdynamics.modules.apm.registration.agent.service.AgentRegistrationService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.events.AddNodeMetricTreeEvent;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

/**
 * Registers app agents: the node named by the request is found or created (with its machine,
 * application and tier) by the application component manager, and the response carries the ids
 * of the node and the controller identity the agent reports with.
 */
@Singleton
public class AgentRegistrationServiceImpl implements AgentRegistrationService {

    private final IApplicationComponentManagerInternal applicationComponentManager;
    private final IAgentBusinessTransactionConfigurationManager agentBtConfigurationManager;
    private final IConfigurationManagerInternal configurationManager;
    private final IUserAccountManager userAccountManager;

    @Inject
    public AgentRegistrationServiceImpl(IApplicationComponentManagerInternal applicationComponentManager,
                                        IAgentBusinessTransactionConfigurationManager agentBtConfigurationManager,
                                        IConfigurationManagerInternal configurationManager,
                                        IUserAccountManager userAccountManager) {
        this.applicationComponentManager = applicationComponentManager;
        this.agentBtConfigurationManager = agentBtConfigurationManager;
        this.configurationManager = configurationManager;
        this.userAccountManager = userAccountManager;
    }

    @Override
    public AgentControllerRegistrationResponse handleAgentRegistrationRequest(AgentControllerRegistrationRequest request,
                                                                              RegistrationConfig registrationConfig,
                                                                              String accountKey,
                                                                              ContextualLogger contextualLogger) throws ServerException {
        AgentRegistrationInfo registrationInfo = new AgentRegistrationInfo(request.getApplicationName(), request.getTierName(),
                request.getNodeName(), request.isForceAgentRegistrationConfig(), request.getAgentType());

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

        AgentControllerRegistrationResponseImpl response = buildResponse(request, registrationConfig, node.getMachineId(),
                node.getId(), node.getComponentId(), accountKey, contextualLogger);

        if (request.isInitialAgentRegistrationAttempt()) {
            response.setAddNodeMetricTreeEvent(new AddNodeMetricTreeEvent(getCurrentAccountId(contextualLogger),
                    response.getApplicationId(), response.getTierId(), response.getNodeId()));
        }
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
        ApplicationComponentNode node = applicationComponentManager.getApplicationComponentNodeById(componentNodeId);
        if (node == null) {
            throw new ServerException("Node " + componentNodeId + " is not registered");
        }
        return buildResponse(request, registrationConfig, machineId, componentNodeId, node.getComponentId(), accountKey, contextualLogger);
    }

    private AgentControllerRegistrationResponseImpl buildResponse(AgentControllerRegistrationRequest request,
                                                                  RegistrationConfig registrationConfig,
                                                                  long machineId, long nodeId, long tierId,
                                                                  String accountKey,
                                                                  ContextualLogger contextualLogger) throws ServerException {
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
        response.setAccountGuid(accountKey);
        response.setCrossAppResolutionEnabled(registrationConfig.isCrossAppCorrelationEnabled());
        response.setControllerGuid(configurationManager.getControllerId());
        response.setServerId(configurationManager.getServerId());
        response.setVendorId(configurationManager.getVendorId());
        response.setControllerVersion(configurationManager.getSchemaVersion());
        response.setPerformanceProfile(configurationManager.getPerformanceProfile());
        if (!registrationConfig.isNewAgentBackendResolutionEnabled()) {
            response.setMachinesConfig(agentBtConfigurationManager.getResolvedBackendConfigFromCacheOldWay(applicationId, tierId, machineId));
        }
        return response;
    }

    private long getCurrentAccountId(ContextualLogger contextualLogger) {
        try {
            return userAccountManager.getCurrentAccountId();
        } catch (Exception e) {
            contextualLogger.warn("Unable to get current account id", e);
            return -1;
        }
    }
}
