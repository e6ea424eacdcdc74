/*
 * Manages instance tracker configurations for a tier named within an application. Each of the
 * create, update and delete methods logs the request, resolves the tier id through
 * ApplicationComponentManager and writes it into the caller's config object before calling
 * IMemoryConfigurationManager. The config passed in is therefore modified even if the service call
 * fails afterwards. The component manager shares the client given to the constructor.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IMemoryConfigurationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryConfigurationManager extends ControllerManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MemoryConfigurationManager.class);
    private final IMemoryConfigurationManager memoryConfigurationManager = getMemoryConfigurationManager();
    private final ApplicationComponentManager applicationComponentManager;

    public MemoryConfigurationManager() { this(ControllerClient.DEFAULT_CONTROLLER_CLIENT); }

    public MemoryConfigurationManager(ControllerClient controllerClient)
    {
        super(controllerClient);
        applicationComponentManager = new ApplicationComponentManager(controllerClient);
    }

    public InstanceTrackerConfiguration createInstanceTrackerConfiguration(
            InstanceTrackerConfiguration config,
            String applicationName,
            String tierName
    ) throws ServerException
    {
        LOGGER.info("Creating InstanceTrackerConfiguration applicationName: " + applicationName
                + ", tierName: " + tierName);

        // Overwrites any component id already on config; the tier lookup runs before the service
        // call, so a failed lookup stops the creation.
        config.setApplicationComponentId(
                applicationComponentManager.getTierIdByApplicationComponentName(
                        applicationName, tierName)
        );
        return memoryConfigurationManager.createInstanceTrackerConfiguration(config);
    }

    public InstanceTrackerConfiguration updateInstanceTrackerConfiguration(
            InstanceTrackerConfiguration config,
            String applicationName,
            String tierName
    ) throws ServerException
    {
        LOGGER.info("Update InstanceTrackerConfiguration applicationName: " + applicationName
                + ", tierName: " + tierName);

        // Same resolution as create, so the update is sent with the tier id found by name, not the
        // one config held before.
        config.setApplicationComponentId(
                applicationComponentManager.getTierIdByApplicationComponentName(
                        applicationName, tierName)
        );
        return memoryConfigurationManager.updateInstanceTrackerConfiguration(config);
    }

    public void deleteInstanceTrackerConfiguration(
            InstanceTrackerConfiguration config,
            String applicationName,
            String tierName
    ) throws ServerException
    {
        LOGGER.info("Delete InstanceTrackerConfigure applicationName: " + applicationName
                + ", tierName: " + tierName);

        // The tier id is still resolved and set on config, but the delete request below carries
        // only config.getId(); the lookup matters here only if it throws or through the changed
        // config the caller keeps.
        config.setApplicationComponentId(
                applicationComponentManager.getTierIdByApplicationComponentName(
                        applicationName, tierName)
        );
        memoryConfigurationManager.deleteInstanceTrackerConfiguration(config.getId());
    }

}
