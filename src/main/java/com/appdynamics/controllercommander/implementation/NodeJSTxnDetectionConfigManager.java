/*
 * Handles transaction match point configs for NodeJS. It can turn off auto-discovery for one entry
 * point type, or return the config for a given agent type and entry point type from the inherited
 * per-application list.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Responsible for managing transaction detection configurations of <code>NodeJS</code> transaction types.
 */
public class NodeJSTxnDetectionConfigManager extends TxnDetectionConfigManager {

    public NodeJSTxnDetectionConfigManager(){
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public NodeJSTxnDetectionConfigManager(ControllerClient controllerClient){
        super(controllerClient);
    }

    public TransactionMatchPointConfig disableTransactionMonitoring(String applicationName, String entryPointType) throws ServerException {
        // Auto-discovery is switched off under the NodeJS agent type regardless of other agent
        // types.
        return setTransactionMonitoringAutoDiscovery(applicationName, entryPointType, false, AgentType.NODEJS_APP_AGENT);
    }

    public final TransactionMatchPointConfig getTransactionMatchPointConfig(String applicationName, AgentType agentType, String entryPointType) {
        // The message is built first so both failure paths share it. A null agentType throws
        // NullPointerException here, before any controller call.
        String errorMessage = "Unable to get match point config for " + agentType.toString() + ":" + entryPointType + " in " + applicationName;
        try {
            TransactionMatchPointConfig[] transactionMatchPointConfigs = getTransactionMatchPointConfig(applicationName, agentType);

            // Linear scan with an exact string match; the first config whose entry point type
            // equals the argument is returned.
            for(TransactionMatchPointConfig transactionMatchPointConfig : transactionMatchPointConfigs){
                if(transactionMatchPointConfig.getEntryPointTypeString().equals(entryPointType)){
                    return transactionMatchPointConfig;
                }
            }
        } catch (ServerException e) {
            // The checked ServerException is wrapped, so callers see only unchecked exceptions.
            throw new RuntimeException(errorMessage, e);
        }

        // Reached when no config matches; this exception has no cause.
        throw new RuntimeException(errorMessage);
    }
}
