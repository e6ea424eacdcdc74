/*
 * Returns the dashboard summaries from the dashboard manager, which is fetched from the service
 * locator per call.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.api.platform.admin.AdminDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The dashboards of the current account for the administration pages, through the dashboard
 * manager.
 */
public class AdminDashboardUiServiceImpl extends AUiService implements AdminDashboardUiService {

    @Override
    public CustomDashboardSummary[] getAllDashboardSummaries(boolean includeLegacy) throws ServerException {
        // The includeLegacy flag is passed on unchanged, and the manager decides which dashboards
        // count as legacy.
        return getUIServiceLocator().getDashboardManager().getAllDashboardSummaries(includeLegacy);
    }
}
