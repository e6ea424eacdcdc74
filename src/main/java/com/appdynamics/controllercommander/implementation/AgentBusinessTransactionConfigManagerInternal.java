/*
 * Reads and refreshes the controller's cached transaction match-point configuration through an
 * internal proxy. Application and node names are turned into IDs first, through helper managers
 * that share the same client.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.bt.IAgentBusinessTransactionConfigurationManagerInternal;

public class AgentBusinessTransactionConfigManagerInternal extends ControllerManager{
    private final IAgentBusinessTransactionConfigurationManagerInternal agentBtConfigManager;
    private final ApplicationComponentManager componentManager;
    private final ApplicationManager applicationManager;

    public AgentBusinessTransactionConfigManagerInternal() {
    	this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }
    
    public AgentBusinessTransactionConfigManagerInternal(final ControllerClient controllerClient) {
        super(controllerClient);

        agentBtConfigManager = getAgentBusinessTransactionConfigurationManagerInternal();
        componentManager = new ApplicationComponentManager(controllerClient);
        applicationManager = new ApplicationManager(controllerClient);
    }
    
    public TxConfigHolder getCachedTransactionMatchPointConfig(final String applicationName, final String nodeName) throws ServerException
    {
        // The node is looked up by application and node name, and its machine ID and node ID are
        // passed on.
        final ApplicationComponentNode node = componentManager.getApplicationComponentByNodeName(applicationName, nodeName);
        // The third argument is fixed at -1L for every call.
        return agentBtConfigManager.getCachedTransactionMatchPointConfig(node.getMachineId(), node.getId(), -1L);
    }
    
    public void refreshCache(final String applicationName) throws ServerException {
    	// The cache refresh is keyed by the application ID resolved from the name, not by the name
    	// itself.
    	agentBtConfigManager.refreshCache(applicationManager.getApplicationId(applicationName));
    }
}
