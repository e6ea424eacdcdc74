package com.appdynamics.apm.configuration.converter;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.controller.arc.rest.Assignable;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.AppAgentConfigurationProtocolBufferRequest;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.controller.request.AppAgentConfigurationBinaryRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;

/**
 * Writes the registration-and-configuration result onto the app agent configuration payload that
 * is sent back: the piggy-back object and, when the service registered the node, its node id.
 * Values the service left unassigned are not written.
 */
public class AgentRegistrationAndConfigurationResponseApplier {

    private AgentRegistrationAndConfigurationResponseApplier() {
    }

    public static void apply(AgentRegistrationAndConfigurationResponse source, IAppAgentControllerConfigurationRequest destination) {
        ResponsePiggyBackObject piggyBack = valueOf(source.getPiggyBackObject());
        if (piggyBack != null) {
            destination.setPiggyBackObject(piggyBack);
        }

        Long nodeId = valueOf(source.getNodeId());
        if (nodeId != null) {
            if (destination instanceof AppAgentConfigurationProtocolBufferRequest) {
                ((AppAgentConfigurationProtocolBufferRequest) destination).setComponentNodeId(nodeId);
            } else if (destination instanceof AppAgentConfigurationBinaryRequest) {
                ((AppAgentConfigurationBinaryRequest) destination).setComponentNodeId(String.valueOf(nodeId));
            }
        }
    }

    private static <T> T valueOf(Assignable<T> assignable) {
        return assignable != null && assignable.isAssigned() ? assignable.get() : null;
    }
}
