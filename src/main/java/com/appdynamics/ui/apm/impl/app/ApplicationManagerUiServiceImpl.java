/*
 * Passes an agent operation filter straight to the application diagnostic data manager and returns
 * the matching operations exactly as that manager gives them, with no filtering or conversion
 * here.
 */
package com.appdynamics.ui.apm.impl.app;

import com.appdynamics.ui.api.apm.app.ApplicationManagerUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.AppAgentOperationFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The agent operations (diagnostic data requests sent to app agents) matching a filter.
 */
public class ApplicationManagerUiServiceImpl extends AUiService implements ApplicationManagerUiService {

    @Override
    public AppAgentOperation[] getAgentOperation(AppAgentOperationFilter operationFilter) throws ServerException {
        return getUIServiceLocator().getApplicationDiagnosticDataManager().getAgentOperations(operationFilter);
    }
}
