/*
 * Switches two controller settings for how agents resolve backends, through a configuration
 * service fetched once when the manager is built; both setters forward their flag unchanged.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

public class ConfigurationManager extends ControllerManager
{
    private final IConfigurationManager configurationManager;

    public ConfigurationManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public ConfigurationManager(ControllerClient controllerClient)
    {
        super(controllerClient);

        // Fetched through the inherited getConfigurationManager once the superclass is built with
        // the client; held final so both setters call the same service instance.
        configurationManager = getConfigurationManager();
    }

    public void setTierSpecificConfig(boolean value) throws IllegalOperationException
    {
        configurationManager.setTierSpecificBackendResolutionConfigSentToAgents(value);
    }

    public void setUseNewBackendResolutionStrategy(boolean value)
    {
        configurationManager.setNewAgentBackendResolutionEnabled(value);
    }
}
