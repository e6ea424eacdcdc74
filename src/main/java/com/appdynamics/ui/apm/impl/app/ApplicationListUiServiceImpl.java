/*
 * Serves the all-applications list through two calls on the applications page service. The keys
 * call turns the request's filter and sort fields into a page of application ids. The data call
 * turns a given list of ids into dashboard rows. Neither call keeps state here; each one passes
 * its request straight through and returns the page service's result unchanged.
 */
package com.appdynamics.ui.apm.impl.app;

import com.appdynamics.platform.apm.paging.service.AllApplicationsPageService;
import com.appdynamics.ui.api.apm.app.ApplicationListUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationDashboardItem;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

/**
 * The all-applications list, paged through the applications page service: first the ids that
 * match, then the rows of the ids on screen.
 */
public class ApplicationListUiServiceImpl extends AUiService implements ApplicationListUiService {

    @Override
    public PaginatedResult<Long> getAllApplicationsDashboardItemKeys(
            PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> payload)
            throws ServerException {
        return getPageService().fetchKeys(payload);
    }

    @Override
    public PaginatedResult<AllApplicationDashboardItem> getAllApplicationsDashboardItemData(
            PaginatedRequest<List<Long>, AllApplicationsFields> payload) throws ServerException {
        return getPageService().fetchDataByKeys(payload);
    }

    /**
     * The page service is taken from the injector on every call rather than held in a field, so
     * each method sees whatever instance the injector hands out.
     */
    private AllApplicationsPageService getPageService() {
        return AdInjector.getGuiceClass(AllApplicationsPageService.class);
    }
}
