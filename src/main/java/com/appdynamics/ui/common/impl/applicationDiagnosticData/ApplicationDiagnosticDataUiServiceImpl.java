/*
 * UI service that hands the filter unchanged to the application diagnostic data manager from the
 * inherited UI service locator and returns its array.
 */
package com.appdynamics.ui.common.impl.applicationDiagnosticData;

import com.appdynamics.ui.common.api.applicationDiagnosticData.ApplicationDiagnosticDataUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Application diagnostic data (errors and the other kinds) matching a filter.
 */
public class ApplicationDiagnosticDataUiServiceImpl extends AUiService implements ApplicationDiagnosticDataUiService {

    @Override
    public ApplicationDiagnosticData[] getApplicationDiagnosticDatas(ApplicationDiagnosticDataFilter adFilter)
            throws ServerException {
        // No filtering, paging or null handling happens here; the result and any ServerException
        // come straight from the manager.
        return getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDatas(adFilter);
    }
}
