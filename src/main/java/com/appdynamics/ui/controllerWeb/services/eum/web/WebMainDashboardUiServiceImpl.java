/*
 * Returns dashboard view data for one web application, looked up by id and carrying only the
 * application's name.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.ui.api.eum.web.EUMWebMainDashboardViewData;
import com.appdynamics.ui.api.eum.web.WebMainDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class WebMainDashboardUiServiceImpl extends AUiService implements WebMainDashboardUiService {

    @Override
    public EUMWebMainDashboardViewData getViewData(String appId) throws ServerException {
        // The id arrives as a string; a non-numeric value makes Long.parseLong throw
        // NumberFormatException before any lookup.
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(Long.parseLong(appId));
        EUMWebMainDashboardViewData viewData = new EUMWebMainDashboardViewData();
        viewData.setApplicationName(application.getName());
        return viewData;
    }
}
