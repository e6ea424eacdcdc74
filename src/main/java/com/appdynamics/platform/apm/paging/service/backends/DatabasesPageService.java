/*
 * Supplies the key list for a backends page limited to database backends. It extends
 * AllBackendsPageService, hands every injected collaborator to the superclass, and overrides only
 * fetchAllData. That method takes the application id from the request's query params and loads
 * every unresolved backend call info for that application. It keeps the entries that
 * isDatabaseBackend accepts and returns their distinct ids.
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
public class DatabasesPageService extends AllBackendsPageService {

    @Inject
    public DatabasesPageService(Provider<PageStrategyRegistry> pageStrategyRegistry, IApplicationComponentManagerInternal applicationComponentManager,
                                BackendPerformanceRequestStatsService backendPerformanceRequestStatsService,
                                BackendPageMetaData backendPageMetaData, BackendService backendService) {

        super(pageStrategyRegistry, applicationComponentManager, backendPerformanceRequestStatsService, backendPageMetaData, backendService);
    }


    @Override
    public List<Long> fetchAllData(PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request)
            throws ServerException {
        long applicationId = request.requestFilter.queryParams.applicationId;

        // Each unresolved backend of the application is examined, so the cost grows with the
        // application's total backend count and not with the page size.
        UnresolvedBackendCallInfo[] allBackends = applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationId);
        // A null array is treated as "no backends": the page gets an empty key list instead of an
        // exception.
        if (allBackends == null) {
            return new ArrayList<Long>();
        }
        // The set drops repeated ids. HashSet has no defined order, so the returned list carries
        // no ordering; any ordering must come from a later sort stage.
        Set<Long> backendIds = new HashSet<Long>();
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : allBackends) {
            if (isDatabaseBackend(unresolvedBackendCallInfo)) {
                backendIds.add(unresolvedBackendCallInfo.getId());
            }
        }
        return new ArrayList<Long>(backendIds);
    }
}
