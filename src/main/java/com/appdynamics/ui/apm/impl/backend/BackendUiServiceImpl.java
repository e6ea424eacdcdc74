/*
 * Handles backends, the unresolved call infos out of applications, for the UI. Most methods are
 * thin calls to the application component manager: reading, listing across visible applications,
 * vendor lookup, renaming, deleting, marking, and resolving a backend to an existing tier or to a
 * newly created one. Two methods compute more. The tiers that called a backend come from its flow
 * map over a time range. The list view asks the database or remote services page service for the
 * application's backend ids, loads those backends, maps them into list entries and adds the
 * application's database tiers.
 */
package com.appdynamics.ui.apm.impl.backend;

import com.appdynamics.platform.apm.paging.service.backends.AllBackendsPageService;
import com.appdynamics.platform.apm.paging.service.backends.DatabasesPageService;
import com.appdynamics.platform.apm.paging.service.backends.RemoteServicesPageService;
import com.appdynamics.ui.api.apm.backend.BackendListEntry;
import com.appdynamics.ui.api.apm.backend.BackendListViewData;
import com.appdynamics.ui.api.apm.backend.BackendUiService;
import com.appdynamics.ui.api.apm.backend.BackendViewData;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsFields;
import com.fenvetra.ee.controller.api.dto.pages.backends.AllBackendsRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Backends (the unresolved calls out of an application) read, renamed, resolved to tiers and
 * deleted through the application component manager.
 */
public class BackendUiServiceImpl extends AUiService implements BackendUiService {

    @Override
    public UnresolvedBackendCallInfo getBackendInfoById(long backendId) throws ServerException {
        return getComponentManager().getUnresolvedBackendCallInfoById(backendId);
    }

    /**
     * The backends of every application the user can see.
     */
    @Override
    public UnresolvedBackendCallInfo[] getAllBackends() throws ServerException {
        // Backends are gathered application by application, in the order the manager lists the
        // visible applications, with one manager call per application.
        List<UnresolvedBackendCallInfo> backends = new ArrayList<UnresolvedBackendCallInfo>();
        Application[] applications = getUIServiceLocator().getApplicationManager().getAllVisibleApplications();
        if (applications != null) {
            for (Application application : applications) {
                UnresolvedBackendCallInfo[] applicationBackends = getComponentManager()
                        .getAllUnresolvedBackendCallInfos(application.getId());
                // An application whose backend lookup returns null adds nothing rather than
                // failing the whole list.
                if (applicationBackends != null) {
                    backends.addAll(Arrays.asList(applicationBackends));
                }
            }
        }
        return backends.toArray(new UnresolvedBackendCallInfo[backends.size()]);
    }

    /**
     * The vendor identity property of each backend found, by backend id.
     */
    @Override
    public HashMap<Long, String> getBackendVendors(long[] backendIds) throws ServerException {
        HashMap<Long, String> vendors = new HashMap<Long, String>();
        // The map is keyed by the ids of the backends that come back from the manager, not by the
        // requested ids.
        UnresolvedBackendCallInfo[] backends = getComponentManager().getUnresolvedBackendCallInfosByIdErrorsOK(backendIds);
        if (backends != null) {
            for (UnresolvedBackendCallInfo backend : backends) {
                NameValuePair[] properties = backend.getResolutionInfo() == null ? null : backend.getResolutionInfo().getProperties();
                // A backend without resolution info passes null properties instead of being
                // skipped, so it still gets an entry in the map.
                vendors.put(backend.getId(), NameValuePair.safeGetValueByName(properties, BackendIdentityOption.VENDOR));
            }
        }
        return vendors;
    }

    @Override
    public void deleteBackends(long[] backendIds) throws ServerException {
        getComponentManager().deleteBackendCallInfos(backendIds);
    }

    @Override
    public UnresolvedBackendCallInfo markUnresolvedBackendCallInfoAsDb2OnzOS(long backendId, boolean value)
            throws ServerException {
        return getComponentManager().markUnresolvedBackendCallInfoAsDb2OnzOS(backendId, value);
    }

    @Override
    public void renameBackend(long backendId, String newName) throws ServerException {
        getComponentManager().setUnresolvedBackendCallInfoDisplayName(backendId, newName);
    }

    @Override
    public BackendViewData getBackendViewData(long backendId) throws ServerException {
        // Expects an existing backend id: the result is used without a null check to find its
        // application.
        UnresolvedBackendCallInfo backend = getComponentManager().getUnresolvedBackendCallInfoById(backendId);
        BackendViewData viewData = new BackendViewData();
        viewData.setBackendInfo(backend);
        viewData.setApplication(getApplicationById(backend.getApplicationId()));
        return viewData;
    }

    /**
     * The tiers that called the backend in the time range, as its flow map shows them.
     */
    @Override
    public ApplicationComponent[] getBackendApplicationComponentData(long backendId, String timeRange)
            throws ServerException {
        // The URL time range string is converted before the flow map service is asked for the
        // backend's flow map data.
        ApplicationPerformanceDetails details = getUIServiceLocator().getBackendFlowMapService().getBackendFlowMapData(
                new TransactionFlowItemIdentifier(backendId, false), false, -1, getTimeRangeFromUrlParam(timeRange));
        // The LinkedHashSet drops repeated tier ids while keeping first-seen order, so a tier that
        // appears in several stats rows is fetched once.
        Set<Long> tierIds = new LinkedHashSet<Long>();
        if (details != null && details.getComponentStats() != null) {
            for (ApplicationComponentStats stats : details.getComponentStats()) {
                TransactionFlowItemIdentifier identifier = stats.getIdentifier();
                // Only stats whose identifier names a tier are kept; other flow items in the map
                // are skipped.
                if (identifier != null && identifier.isComponentIdentifier()) {
                    tierIds.add(identifier.getComponentId());
                }
            }
        }
        // With no calling tiers, an empty array is returned without a manager call.
        if (tierIds.isEmpty()) {
            return new ApplicationComponent[0];
        }
        return getComponentManager().getApplicationComponentsById(convertLongArray(tierIds.toArray(new Long[tierIds.size()])));
    }

    @Override
    public UnresolvedBackendCallInfo[] getResolvedBackendCallInfosForTier(long tierId) throws ServerException {
        return getComponentManager().getResolvedBackendCallInfosForApplicationComponent(tierId);
    }

    @Override
    public void resolveBackendToExistingTier(long backendId, long tierId) throws ServerException {
        getComponentManager().resolveBackendCallInfoToApplicationComponent(backendId, tierId);
    }

    /**
     * Creates a tier of the named component type in the backend's application and resolves the
     * backend to it.
     */
    @Override
    public long resolveBackendToNewTier(long backendId, String tierName, String tierType) throws ServerException {
        // The backend is read first to take its application id, so the new tier is created in the
        // same application as the backend.
        UnresolvedBackendCallInfo backend = getComponentManager().getUnresolvedBackendCallInfoById(backendId);
        ApplicationComponent tier = new ApplicationComponent();
        tier.setName(tierName);
        tier.setApplicationId(backend.getApplicationId());
        tier.setComponentType(getUIServiceLocator().getComponentTypeManager().getComponentTypeByName(tierType));
        // Reassigned to the manager's result, because the new id is only read from what the
        // manager returns.
        tier = getComponentManager().createApplicationComponent(tier);
        // Resolution has to follow creation, since it needs the new tier's id.
        getComponentManager().resolveBackendCallInfoToApplicationComponent(backendId, tier.getId());
        return tier.getId();
    }

    /**
     * The database backends, or the other (remote service) backends, of the application, with the
     * application's database tiers.
     */
    @Override
    public BackendListViewData getBackendListViewData(long applicationId, boolean isDatabaseList, String timeRange)
            throws ServerException {
        // Only the application id is set in the request filter before fetchAllData is called; no
        // other fields are filled here.
        PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields> request =
                new PaginatedRequest<RequestFilter<AllBackendsRequestParam, AllBackendsFields>, AllBackendsFields>();
        request.requestFilter = new RequestFilter<AllBackendsRequestParam, AllBackendsFields>();
        request.requestFilter.queryParams = new AllBackendsRequestParam();
        request.requestFilter.queryParams.applicationId = applicationId;
        // The flag picks the page service; both share the AllBackendsPageService type, so the rest
        // of the method is the same for both lists.
        AllBackendsPageService pageService = isDatabaseList ? AdInjector.getGuiceClass(DatabasesPageService.class)
                : AdInjector.getGuiceClass(RemoteServicesPageService.class);
        List<Long> backendIds = pageService.fetchAllData(request);

        List<BackendListEntry> entries = new ArrayList<BackendListEntry>();
        // The backend lookup is skipped when the page service found no ids, leaving the entry list
        // empty.
        if (!backendIds.isEmpty()) {
            UnresolvedBackendCallInfo[] backends = getComponentManager()
                    .getUnresolvedBackendCallInfosByIdErrorsOK(convertLongArray(backendIds.toArray(new Long[backendIds.size()])));
            for (UnresolvedBackendCallInfo backend : backends) {
                BackendListEntry entry = new BackendListEntry();
                entry.setId(backend.getId());
                entry.setName(backend.getDisplayName());
                entry.setApplicationId(backend.getApplicationId());
                // The exit point type is left unset on the entry when the resolution info or its
                // exit point type is missing.
                if (backend.getResolutionInfo() != null && backend.getResolutionInfo().getExitPointType() != null) {
                    entry.setExitPointType(backend.getResolutionInfo().getExitPointType().name());
                }
                entries.add(entry);
            }
        }

        BackendListViewData viewData = new BackendListViewData();
        viewData.setApplication(getApplicationById(applicationId));
        viewData.setBackendListEntries(entries.toArray(new BackendListEntry[entries.size()]));
        // Database tiers are attached to both kinds of list, through the shared helper in
        // BackendListUiServiceImpl.
        viewData.setDatabaseTiers(BackendListUiServiceImpl.getDatabaseTiers(this, applicationId));
        return viewData;
    }

    @Override
    public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos(Long applicationId) throws ServerException {
        // Passes the boxed application id straight to the manager and returns its result
        // unchanged.
        return getComponentManager().getAllUnresolvedBackendCallInfos(applicationId);
    }

    private IApplicationComponentManager getComponentManager() {
        return getUIServiceLocator().getApplicationComponentManager();
    }
}
