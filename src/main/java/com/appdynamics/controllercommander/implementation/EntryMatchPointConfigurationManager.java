/*
 * Copies entry match point configuration from one HierarchicalConfigKey to another by delegating
 * to the controller's entry match point config service.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;

public class EntryMatchPointConfigurationManager extends ControllerManager {
    /**
     * Initialized after super(controllerClient) has run, so the service is obtained only after the
     * client has been handed to ControllerManager.
     */
    private final IEntryMatchPointConfigManager entryMatchPointConfigManager = getEntryMatchPointConfigManager();

    public EntryMatchPointConfigurationManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public EntryMatchPointConfigurationManager(ControllerClient controllerClient) {
        super(controllerClient);
    }

    public void copyEntryMatchPointConfiguration(HierarchicalConfigKey srcKey, HierarchicalConfigKey destKey) throws ServerException {
        // Any ServerException from the service propagates unchanged to the caller.
        entryMatchPointConfigManager.copyEntryMatchPointConfiguration (srcKey, destKey);
    }
}
