package com.appdynamics.modules.apm.registration.agent.service;

import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface ApplicationCreator {

    /**
     * @return the application of the current account with this name, created when there is none
     */
    Application getOrCreateApplication(String applicationName) throws ServerException;
}
