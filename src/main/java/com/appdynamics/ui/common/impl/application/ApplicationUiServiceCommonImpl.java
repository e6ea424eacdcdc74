/*
 * Thin UI service that forwards each call to the application manager taken from the UI service
 * locator it inherits from AUiService.
 */
package com.appdynamics.ui.common.impl.application;

import com.appdynamics.ui.common.api.application.ApplicationUiServiceCommon;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The applications of the current account, as the application manager lists them.
 */
public class ApplicationUiServiceCommonImpl extends AUiService implements ApplicationUiServiceCommon {

    @Override
    public Application[] getApmApplications() throws ServerException {
        // Runs the full all-types query and keeps only the APM part, so each call costs as much as
        // getApplicationsAllTypes.
        return getApplicationsAllTypes().getApmApplications();
    }

    @Override
    public AllApplications getApplicationsAllTypes() throws ServerException {
        return getUIServiceLocator().getApplicationManager().getApplicationsAllTypes();
    }
}
