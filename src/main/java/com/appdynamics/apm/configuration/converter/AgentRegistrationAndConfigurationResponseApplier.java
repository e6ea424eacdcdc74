/*
 * Copies each assigned value of a registration-and-configuration response onto the payload that
 * goes back to the agent. Every field follows the same step: valueOf reads it, and only a non-null
 * result is written. The destination therefore keeps whatever it already held for fields the
 * response left out. The node id is the one value whose setter depends on the destination's
 * concrete type.
 */
package com.appdynamics.apm.configuration.converter;

import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.controller.arc.rest.Assignable;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.AppAgentConfigurationProtocolBufferRequest;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.controller.request.AppAgentConfigurationBinaryRequest;
import com.fenvetra.ee.rest.controller.request.TransactionMatchPointConfigurations;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;

/**
 * Writes the registration-and-configuration result onto the app agent configuration payload that
 * is sent back: the piggy-back object, the node, machine and application ids when the service
 * registered the node, the status, the re-registration flags, whether the agent is disabled, the
 * application configuration and the transaction match point configurations of the node's tier. Values the
 * service left unassigned are not written.
 */
public class AgentRegistrationAndConfigurationResponseApplier {

    /**
     * There are no instances; only the static apply is used.
     */
    private AgentRegistrationAndConfigurationResponseApplier() {
    }

    /**
     * Fields are copied independently and in a fixed order, none depends on another, and no
     * destination value is ever cleared.
     */
    public static void apply(AgentRegistrationAndConfigurationResponse source, IAppAgentControllerConfigurationRequest destination) {
        ResponsePiggyBackObject piggyBack = valueOf(source.getPiggyBackObject());
        if (piggyBack != null) {
            destination.setPiggyBackObject(piggyBack);
        }

        Long nodeId = valueOf(source.getNodeId());
        if (nodeId != null) {
            // Protocol buffer payloads take the node id as a number and binary payloads as its
            // decimal string, so 17 becomes "17". Any other payload type gets no node id, though
            // the machine and application ids below are still set.
            if (destination instanceof AppAgentConfigurationProtocolBufferRequest) {
                ((AppAgentConfigurationProtocolBufferRequest) destination).setComponentNodeId(nodeId);
            } else if (destination instanceof AppAgentConfigurationBinaryRequest) {
                ((AppAgentConfigurationBinaryRequest) destination).setComponentNodeId(String.valueOf(nodeId));
            }
        }

        Long machineId = valueOf(source.getMachineId());
        if (machineId != null) {
            destination.setMachineIdOfNode(machineId);
        }
        Long applicationId = valueOf(source.getApplicationId());
        if (applicationId != null) {
            destination.setApplicationIdOfNode(applicationId);
        }
        Boolean success = valueOf(source.getSuccess());
        if (success != null) {
            destination.setSuccess(success);
        }
        String statusMessage = valueOf(source.getStatusMessage());
        if (statusMessage != null) {
            destination.setStatusMessage(statusMessage);
        }
        Boolean reregisterAppAgent = valueOf(source.getReregisterAppAgent());
        if (reregisterAppAgent != null) {
            destination.setReregisterAppAgent(reregisterAppAgent);
        }
        Boolean initialAgentRegistrationAttempt = valueOf(source.getInitialAgentRegistrationAttempt());
        if (initialAgentRegistrationAttempt != null) {
            destination.setInitialAgentRegistrationAttempt(initialAgentRegistrationAttempt);
        }
        Boolean agentDisabled = valueOf(source.getAgentDisabled());
        if (agentDisabled != null) {
            destination.setAgentDisabled(agentDisabled);
        }
        ApplicationConfiguration applicationConfiguration = valueOf(source.getApplicationConfiguration());
        if (applicationConfiguration != null) {
            destination.setApplicationConfiguration(applicationConfiguration);
        }
        TransactionMatchPointConfigurations matchPointConfigurations = valueOf(source.getMatchPointConfigurations());
        if (matchPointConfigurations != null) {
            destination.setMatchPointConfigurations(matchPointConfigurations);
        }
        byte[] transactionMatchPointConfig = valueOf(source.getTransactionMatchPointConfig());
        if (transactionMatchPointConfig != null) {
            destination.setTransactionMatchPointConfig(transactionMatchPointConfig);
        }
        byte[] mdsBasedNamingConfiguration = valueOf(source.getMdsBasedNamingConfiguration());
        if (mdsBasedNamingConfiguration != null) {
            destination.setMdsBasedNamingConfiguration(mdsBasedNamingConfiguration);
        }
    }

    /**
     * Returns null when the Assignable itself is null, when it is unassigned, or when it holds
     * null. Apply cannot tell these cases apart and skips all three.
     */
    private static <T> T valueOf(Assignable<T> assignable) {
        return assignable != null && assignable.isAssigned() ? assignable.get() : null;
    }
}
