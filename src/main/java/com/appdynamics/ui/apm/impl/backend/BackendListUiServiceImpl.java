/*
 * Serves the remote service and database lists to the UI, each in two forms. A filtered page comes
 * from the page service's fetchData, and the rows for a given id list come from fetchDataByKeys.
 * Each call takes the matching page service from the injector. The class also answers whether an
 * application has database tiers, using a package-visible static helper that matches each tier's
 * component type id against the database server type. BackendUiServiceImpl calls the same helper
 * for its list view.
 */
package com.appdynamics.ui.apm.impl.backend;

import com.appdynamics.platform.apm.paging.service.backends.DatabasesPageService;
import com.appdynamics.platform.apm.paging.service.backends.RemoteServicesPageService;
import com.appdynamics.ui.api.apm.backend.BackendListUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendListItem;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Arrays;
import java.util.List;

/**
 * The remote service and database lists of an application, paged through the backend page
 * services.
 */
public class BackendListUiServiceImpl extends AUiService implements BackendListUiService {

    @Override
    public PaginatedResult<AllBackendListItem> getRemoteServicesList(
            PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> paginatedRequest)
            throws ServerException {
        // The remote services page service backs both remote service calls, and the databases page
        // service backs both database calls.
        return AdInjector.getGuiceClass(RemoteServicesPageService.class).fetchData(paginatedRequest);
    }

    @Override
    public PaginatedResult<AllBackendListItem> getRemoteServicesForIds(
            PaginatedRequest<List<Long>, AllBackendsFields> paginatedRequest) throws ServerException {
        return AdInjector.getGuiceClass(RemoteServicesPageService.class).fetchDataByKeys(paginatedRequest);
    }

    @Override
    public PaginatedResult<AllBackendListItem> getDatabasesList(
            PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> paginatedRequest)
            throws ServerException {
        return AdInjector.getGuiceClass(DatabasesPageService.class).fetchData(paginatedRequest);
    }

    @Override
    public PaginatedResult<AllBackendListItem> getDatabasesForIds(
            PaginatedRequest<List<Long>, AllBackendsFields> paginatedRequest) throws ServerException {
        return AdInjector.getGuiceClass(DatabasesPageService.class).fetchDataByKeys(paginatedRequest);
    }

    /**
     * Whether the application has a tier of the database server type.
     */
    @Override
    public boolean dbTiersExist(long applicationId) throws ServerException {
        // Passes itself as the service, so the shared static helper reaches the same service
        // locator this instance uses.
        return getDatabaseTiers(this, applicationId).length > 0;
    }

    /**
     * Static and taking the service as a parameter, so any AUiService in the package can get the
     * database tiers through its own locator.
     */
    static ApplicationComponent[] getDatabaseTiers(AUiService service, long applicationId) throws ServerException {
        ComponentType databaseType = service.getUIServiceLocator().getComponentTypeManager().getDatabaseServerType();
        ApplicationComponent[] tiers = service.getUIServiceLocator().getApplicationComponentManager()
                .getAllApplicationComponents(applicationId);
        // A missing tier list or a missing database server type both give an empty array, never
        // null, which keeps the length check in dbTiersExist from dereferencing null.
        if (tiers == null || databaseType == null) {
            return new ApplicationComponent[0];
        }
        // Tiers match on component type id, and a tier with no component type never matches. For
        // example, with database type id 7, tiers with type ids 7, 3 and none give one tier.
        return Arrays.stream(tiers)
                .filter(tier -> tier.getComponentType() != null && tier.getComponentType().getId() == databaseType.getId())
                .toArray(ApplicationComponent[]::new);
    }
}
