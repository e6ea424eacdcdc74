/*
 * Decorates another RegistrationAndConfigurationService: the delegate handles the request first,
 * and only then is the node's id chosen, its new transient operations fetched and attached to the
 * delegate's response as a piggyback object. Exceptions from the delegate or from the operations
 * lookup propagate to the caller, and a null response from the delegate is passed through with no
 * lookup.
 */
package com.appdynamics.arc;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.controller.arc.rest.Assignable;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.events.TransientEventData;
import com.google.inject.Inject;

import java.util.List;

/**
 * Handles the request with the plain service, then piggybacks the new transient operations of the
 * agent's node on the response.
 */
public class PiggybackWithTransientOperationsArcServiceResponseDecorator implements RegistrationAndConfigurationService {

    private final RegistrationAndConfigurationService delegate;
    private final TransientOperationsService transientOperationsService;

    @Inject
    public PiggybackWithTransientOperationsArcServiceResponseDecorator(RegistrationAndConfigurationService delegate,
            TransientOperationsService transientOperationsService) {
        this.delegate = delegate;
        this.transientOperationsService = transientOperationsService;
    }

    @Override
    public AgentRegistrationAndConfigurationResponse handleRequest(
            AgentRegistrationAndConfigurationRequest registrationAndConfigurationRequest,
            ContextualLogger contextualLogger) throws ServerException {
        AgentRegistrationAndConfigurationResponse response =
                delegate.handleRequest(registrationAndConfigurationRequest, contextualLogger);
        if (response == null) {
            return null;
        }
        // A node registered by this request is known only from the response.
        long componentNodeId = registrationAndConfigurationRequest.getComponentNodeId();
        Assignable<Long> nodeId = response.getNodeId();
        // The response's id wins when it is assigned and non-null; for example a request carrying
        // 0 whose response assigns 17 looks up node 17.
        if (nodeId != null && nodeId.isAssigned() && nodeId.get() != null) {
            componentNodeId = nodeId.get();
        }
        // A zero or negative id means no known node, so no lookup is made.
        if (componentNodeId > 0) {
            List<TransientEventData> operations = transientOperationsService.getNewOperations(componentNodeId);
            if (operations != null && !operations.isEmpty()) {
                ResponsePiggyBackObject piggyBack = new ResponsePiggyBackObject();
                piggyBack.setTransientOperationSessions(operations);
                // Overwrites whatever piggyback object the delegate may have set; a null or empty
                // list leaves the response untouched.
                response.setPiggyBackObject(Assignable.of(piggyBack));
            }
        }
        return response;
    }
}
