/*
 * Resolves an application by name during registration. The lookup is tried first, its not-found
 * exception is the signal to create, and creation goes through the duplicate-tolerant manager
 * call, whose result is returned to the caller.
 */
package com.appdynamics.modules.apm.registration.agent.impl.service;

import com.appdynamics.modules.apm.registration.agent.service.ApplicationCreator;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;

/**
 * Finds an application by name, or creates it.
 */
@Singleton
public class ApplicationCreatorImpl implements ApplicationCreator {

    private final IApplicationManager applicationManager;

    @Inject
    public ApplicationCreatorImpl(IApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }

    @Override
    public Application getOrCreateApplication(String applicationName) throws ServerException {
        try {
            // Only ObjectNotFoundException is caught here; every other exception from the lookup
            // reaches the caller without anything being created.
            return applicationManager.getApplicationByName(applicationName);
        } catch (ObjectNotFoundException e) {
            // not there yet: created below
        }
        Application newApplication = new Application();
        newApplication.setName(applicationName);
        // tolerates a concurrent registration creating the same application
        return applicationManager.createApplicationDupsOk(newApplication);
    }
}
