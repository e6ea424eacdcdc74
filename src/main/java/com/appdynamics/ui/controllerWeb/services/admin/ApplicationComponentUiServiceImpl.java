/*
 * Passes tier lookups to the application component manager from the service locator: all tiers of
 * one application, or the tiers with the given ids.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.ApplicationComponentUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The tiers (application components) of an application, through the application component manager.
 */
public class ApplicationComponentUiServiceImpl extends AUiService implements ApplicationComponentUiService {

    @Override
    public ApplicationComponent[] getAllApplicationComponents(long applicationId) throws ServerException {
        return getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(applicationId);
    }

    @Override
    public ApplicationComponent[] getApplicationComponentsByIds(long[] componentIds) throws ServerException {
        // The plural UI method calls the manager's getApplicationComponentsById with the whole id
        // array at once, leaving order and unknown ids to the manager.
        return getUIServiceLocator().getApplicationComponentManager().getApplicationComponentsById(componentIds);
    }
}
