/*
 * Handles agent registration by delegating to the registration service with a newly built
 * registration config and then adjusting the returned response. After a normal registration it
 * forces the agent-disabled flag off. When the response carries a node-added metric-tree event, it
 * also publishes a matching ADD event on the event bus. A second entry point builds a registration
 * response for given machine and node ids, lets the caller choose the disabled flag, and publishes
 * no event.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.appdynamics.modules.apm.registration.agent.model.RegistrationConfig;
import com.appdynamics.modules.apm.registration.agent.service.AgentRegistrationService;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.events.IEventBus;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.beans.events.AddNodeMetricTreeEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

public class AgentRegistrationHandler {
    private final AgentRegistrationService agentRegistrationService;
    private final IEventBus eventBus;

    @Inject
    public AgentRegistrationHandler(AgentRegistrationService agentRegistrationService,
                                    IEventBus eventBus) {

        this.agentRegistrationService = agentRegistrationService;
        this.eventBus = eventBus;
    }

    /**
     * Method for processing agent registration request.
     * @param accountKey
     * @param request
     * @param contextualLogger
     */
    public AgentControllerRegistrationResponse handleAgentRegistrationRequest(final String accountKey,
                                                                              final AgentControllerRegistrationRequest request,
                                                                              final ContextualLogger contextualLogger) throws ServerException {

        // A new config is built on every call; the handler caches none.
        final RegistrationConfigBuilder configBuilder = new RegistrationConfigBuilder();
        final RegistrationConfig registrationConfig = configBuilder.build();

        // A ServerException from the service propagates unchanged, and then no event is enqueued.
        AgentControllerRegistrationResponse response = agentRegistrationService.handleAgentRegistrationRequest(request,
                registrationConfig,
                accountKey,
                contextualLogger);

        // NOT Disabling at the moment
        response.setAgentDisabled(false);

        // A null event means nothing is published and the response is returned as is.
        AddNodeMetricTreeEvent addNodeMetricTreeEvent = response.getAddNodeMetricTreeEvent();
        if ( addNodeMetricTreeEvent != null ) {
            // Repackages the response's node event as an ADD metric-tree event carrying the
            // account, application, component and node ids, in that order.
            ACNMetricTreeEvent acnMetricTreeEvent = new ACNMetricTreeEvent(
                    ApplicationMetricTreeEventType.ADD,
                    addNodeMetricTreeEvent.getAccountId(),
                    addNodeMetricTreeEvent.getApplicationId(),
                    addNodeMetricTreeEvent.getComponentId(),
                    addNodeMetricTreeEvent.getNodeId());

            // The event is enqueued before the response goes back to the caller.
            this.eventBus.enqueueEvent(acnMetricTreeEvent);
        }

        return response;
    }

    /**
     * Public so tests can call it. It passes the ids and the initAppAgent flag to the service and
     * does not touch the event bus, unlike handleAgentRegistrationRequest.
     */
    @VisibleForTesting
    public AgentControllerRegistrationResponse buildResponse(final AgentControllerRegistrationRequest request,
                                                             final ContextualLogger contextualLogger,
                                                             final long machineId,
                                                             final long componentNodeId,
                                                             final boolean initAppAgent,
                                                             final boolean disableAgent,
                                                             final String accountKey) throws ServerException {
        final RegistrationConfigBuilder configBuilder = new RegistrationConfigBuilder();
        final RegistrationConfig registrationConfig = configBuilder.build();
        AgentControllerRegistrationResponse response = agentRegistrationService.buildRegistrationResponse(request,
                registrationConfig,
                machineId,
                componentNodeId,
                initAppAgent,
                accountKey,
                contextualLogger);
        // Set after the service call, so the caller's disableAgent value replaces whatever the
        // service put in the response.
        response.setAgentDisabled(disableAgent);

        return response;
    }
}
