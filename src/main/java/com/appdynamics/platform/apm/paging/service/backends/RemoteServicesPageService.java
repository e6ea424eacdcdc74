/*
 * Supplies the key list for a backends page limited to remote services, meaning every backend that
 * isDatabaseBackend rejects. It is the exact complement of DatabasesPageService: same constructor
 * wiring into AllBackendsPageService, same lookup of unresolved backend call infos by application
 * id, with the filter negated. Only fetchAllData is overridden, and it returns distinct backend
 * ids in no particular order.
 */
package com.appdynamics.platform.apm.paging.service.backends;

import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.metadata.page.BackendPageMetaData;
import com.appdynamics.platform.apm.service.backend.BackendPerformanceRequestStatsService;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@AS3CodeGen(exclude = true)
@Singleton
public class RemoteServicesPageService extends AllBackendsPageService {

    @Inject
    public RemoteServicesPageService(Provider<PageStrategyRegistry> pageStrategyRegistry, IApplicationComponentManagerInternal applicationComponentManager,
                                     BackendPerformanceRequestStatsService backendPerformanceRequestStatsService, BackendPageMetaData backendPageMetaData,
                                     BackendService backendService) {
        super(pageStrategyRegistry, applicationComponentManager, backendPerformanceRequestStatsService, backendPageMetaData, backendService);
    }

    @Override
    public List<Long> fetchAllData(PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request)
            throws ServerException {

        long applicationId = request.requestFilter.queryParams.applicationId;
        // The data source and application id are the same as in DatabasesPageService. Any backend
        // id therefore lands in exactly one of the two pages, because the two filters are
        // negations of each other.
        UnresolvedBackendCallInfo[] allBackends = applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationId);
        // A null array from the component manager yields an empty key list, so the page shows no
        // rows rather than failing.
        if (allBackends == null) {
            return new ArrayList<Long>();
        }
        Set<Long> backendIds = new HashSet<Long>();
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : allBackends) {
            // Negating the database test means a backend of any other kind, including one whose
            // kind is unrecognised, is counted as a remote service.
            if (!isDatabaseBackend(unresolvedBackendCallInfo)) {
                backendIds.add(unresolvedBackendCallInfo.getId());
            }
        }
        // The list is built from a HashSet, so duplicates are already removed and the order is
        // unspecified.
        return new ArrayList<Long>(backendIds);

    }
}
