/*
 * Each setter passes its applicationId and configuration object unchanged to the application
 * manager's setErrorConfiguration, with no checks or conversion of its own. The typed setters
 * therefore differ only in the parameter type the interface accepts.
 */
package com.appdynamics.ui.apm.impl.config.errorDetection;

import com.appdynamics.ui.api.apm.config.errorDetection.ErrorDetectionUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.DotNetErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.NodeJsErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PhpErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.PythonErrorConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Saves the error detection configuration of an application; the application manager keeps one
 * per agent flavour and tells them apart by the configuration's type.
 */
public class ErrorDetectionUiServiceImpl extends AUiService implements ErrorDetectionUiService {

    @Override
    public void setErrorConfiguration(long applicationId, ErrorConfiguration errorConfig) throws ServerException {
        // The manager is looked up again through the service locator on every call rather than
        // held in a field, and a ServerException from it reaches the caller unchanged.
        getUIServiceLocator().getApplicationManager().setErrorConfiguration(applicationId, errorConfig);
    }

    @Override
    public void setPythonErrorConfiguration(long applicationId, PythonErrorConfiguration errorConfig) throws ServerException {
        getUIServiceLocator().getApplicationManager().setErrorConfiguration(applicationId, errorConfig);
    }

    @Override
    public void setDotNetErrorConfiguration(long applicationId, DotNetErrorConfiguration errorConfig) throws ServerException {
        getUIServiceLocator().getApplicationManager().setErrorConfiguration(applicationId, errorConfig);
    }

    @Override
    public void setPhpErrorConfiguration(long applicationId, PhpErrorConfiguration errorConfig) throws ServerException {
        getUIServiceLocator().getApplicationManager().setErrorConfiguration(applicationId, errorConfig);
    }

    @Override
    public void setNodeJsErrorConfiguration(long applicationId, NodeJsErrorConfiguration errorConfig) throws ServerException {
        // The setter for Node.js delegates in the same way as the others, so any handling that is
        // specific to one agent type happens in the manager and not here.
        getUIServiceLocator().getApplicationManager().setErrorConfiguration(applicationId, errorConfig);
    }
}
