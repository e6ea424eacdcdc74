/*
 * Serves JSON POST endpoints behind the page list screen for end-user-monitoring pages, Ajax
 * requests and similar diagnostic data entries. Each endpoint reads its query object and calls
 * managers reached through the inherited service locator. Read endpoints turn per-page performance
 * summaries into flat row objects through one shared mapper. Write endpoints exclude, unexclude,
 * delete or rename entries by id, checking edit permission or name clashes before the change.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMDeletePageQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageDataQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageListViewData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageListData;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageListRowData;
import com.fenvetra.ee.controller.api.dto.ui.PagePerformanceSummaryAndPercentileInfo;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CannotProceedException;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("pageList")
@UiCodeGen
public class PageListUiService extends AUiService {

    /**
     * Builds the settings the page list view needs before loading rows: the application, whether
     * synthetic monitoring is enabled, and the page and Ajax limits from the EUM manager.
     */
    @POST
    @Path("getEumPageListViewData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMPageListViewData getEumPageListViewData(EUMPageDataQuery query) throws ServerException {
        EUMPageListViewData viewData = new EUMPageListViewData();
        Application application = getApplicationById(query.getApplicationId());
        viewData.setApplication(application);
        Optional<AccountLicenseModule> syntheticLicenseModule = this.getUIServiceLocator().getLicenseModules().get(this.getCurrentAccount().getId(), "SYNTHETIC");
        // Synthetic is on only when the account has a SYNTHETIC license module and that module is
        // a pro license; a missing module counts as disabled.
        boolean isSyntheticEnabled = syntheticLicenseModule.isPresent() && syntheticLicenseModule.get().isProLicense();
        viewData.setSyntheticEnabled(isSyntheticEnabled);
        viewData.setPageIFrameLimit(this.getUIServiceLocator().getEUMManager().getEUMCloudPageLimit());
        viewData.setAjaxLimit(this.getUIServiceLocator().getEUMManager().getEUMCloudAjaxLimit());
        return viewData;
    }

    /**
     * Returns every page that is not excluded in the query's time range, each mapped to a row,
     * along with the percentile info from the same manager call.
     */
    @POST
    @Path("getEumPageList")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMPageListData getEumPageList(EUMPageDataQuery eumPageDataQuery) throws ServerException {
        // The time range arrives as one string whose parts are split on a pipe, so the pipe is
        // escaped as in a regular expression.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(eumPageDataQuery.getTimeRangeString(), "\\|");
        // FILTER_EXCLUDED keeps excluded pages out of the main list; getEumExcludedPageList asks
        // for the opposite set.
        PagePerformanceSummaryAndPercentileInfo sumPer = this.getUIServiceLocator().getApplicationDiagnosticDataManager().getPagePerformanceSummariesAndPercentileInfo(eumPageDataQuery.getApplicationId(), timeRangeSpecifier, eumPageDataQuery.getFetchSyntheticData(), ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED);
        PagePerformanceSummary[] pageSummaries = sumPer.getPagePerformanceSummaries();
        LinkedList<EUMPageListRowData> pageList = new LinkedList<>();
        for (PagePerformanceSummary summary : pageSummaries) {
            pageList.add(getPageListRowDataFromPerfSummary(summary));
        }
        EUMPageListData pageListData = new EUMPageListData();
        // The rows keep the order in which the manager returned the summaries.
        pageListData.setPageList(pageList.toArray(new EUMPageListRowData[pageList.size()]));
        pageListData.setPercentileInfo(sumPer.getPercentileInfo());
        return pageListData;
    }

    /**
     * Fetches only the requests-per-minute metric, keeps pages that have real request data, and
     * returns at most the five with the most total requests, highest first.
     */
    @POST
    @Path("getTopFivePagesByRequests")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMPageListRowData[] getTopFivePagesByRequests(EUMPageDataQuery eumPageDataQuery) throws ServerException {
        long applicationId = eumPageDataQuery.getApplicationId();
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(eumPageDataQuery.getTimeRangeString(), "\\|");
        Set<String> metricNameSet = new HashSet<String>();
        metricNameSet.add("Requests per Minute");
        PagePerformanceSummary[] pagePerformanceSummaries = this.getUIServiceLocator().getApplicationDiagnosticDataManager().getUnexcludedBaseAndVirtualPagePerformanceSummaries(applicationId, timeRangeSpecifier, eumPageDataQuery.getFetchSyntheticData(), metricNameSet);
        List<EUMPageListRowData> pageList = new ArrayList<EUMPageListRowData>();
        for (int i = 0; i < pagePerformanceSummaries.length; ++i) {
            // A page is skipped if its requests-per-minute metric is missing or has a non-positive
            // metric id, or if its total is missing or not above zero; the negated comparison also
            // drops a NaN total.
            if (pagePerformanceSummaries[i].getRequestsPerMinute() == null 
                || pagePerformanceSummaries[i].getRequestsPerMinute().getMetricId() <= 0L 
                || pagePerformanceSummaries[i].getTotalRequests() == null 
                || !(pagePerformanceSummaries[i].getTotalRequests().getValue() > 0.0f)) {
                continue;
            }
            pageList.add(getPageListRowDataFromPerfSummary(pagePerformanceSummaries[i]));
        }
        // Arguments go to Long.compare in reverse order, so the sort is descending; totals 10, 40
        // and 25 come out as 40, 25, 10.
        Comparator<EUMPageListRowData> comparator = new Comparator<EUMPageListRowData>(){

            @Override
            public int compare(EUMPageListRowData eumPageListRowData, EUMPageListRowData eumPageListRowData2) {
                return Long.compare(eumPageListRowData2.totalNumberOfEndUserRequests, eumPageListRowData.totalNumberOfEndUserRequests);
            }
        };
        // Collections.sort is stable, so pages with equal totals keep the manager's order.
        Collections.sort(pageList, comparator);
        if (pageList.size() > 5) {
            // subList is a view of the sorted list; toArray below copies it into a fresh array of
            // at most five rows.
            pageList = pageList.subList(0, 5);
        }
        return pageList.toArray(new EUMPageListRowData[pageList.size()]);
    }

    /**
     * Lists only the excluded pages in the time range, skipping any without a requests-per-minute
     * metric.
     */
    @POST
    @Path("getEumExcludedPageList")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMPageListRowData[] getEumExcludedPageList(EUMPageDataQuery eumPageDataQuery) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(eumPageDataQuery.getTimeRangeString(), "\\|");
        PagePerformanceSummaryAndPercentileInfo sumPer = this.getUIServiceLocator().getApplicationDiagnosticDataManager().getPagePerformanceSummariesAndPercentileInfo(eumPageDataQuery.getApplicationId(), timeRangeSpecifier, eumPageDataQuery.getFetchSyntheticData(), ApplicationDiagnosticDataFilter.ExcludeMode.RETURN_ONLY_EXCLUDED);
        PagePerformanceSummary[] pageSummary = sumPer.getPagePerformanceSummaries();
        // Keyed by page id, so a second summary with the same id replaces the first; the result
        // follows HashMap order, not the manager's order.
        Map<Long, EUMPageListRowData> pageList = new HashMap<>();
        for (int i = 0; i < pageSummary.length; ++i) {
            if (pageSummary[i].getRequestsPerMinute() == null) continue;
            pageList.put(pageSummary[i].getAddId(), getPageListRowDataFromPerfSummary(pageSummary[i]));
        }
        return pageList.values().toArray(new EUMPageListRowData[pageList.size()]);
    }

    /**
     * Passes the ids straight to the EUM cloud manager and returns the id array it gives back.
     */
    @POST
    @Path("unexcludeRequests")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public long[] unexcludeRequests(long[] ADDIds) throws ServerException {
        return this.getUIServiceLocator().getEUMCloudManager().unExcludeEumApplicationDiagnosticDatas(ADDIds);
    }

    /**
     * Without confirmation, falls through to plain deleteRequests with no removal validation. With
     * confirmation, checks edit permission, validates synthetic and RUM removal, then deletes.
     */
    @POST
    @Path("deleteRequestsConfirm")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public long[] deleteRequestsConfirm(EUMDeletePageQuery deletePageQuery) throws ServerException {
        if (!deletePageQuery.isConfirm()) {
            return deleteRequests(deletePageQuery.getAddIds());
        }
        try {
            IApplicationDiagnosticDataManagerInternal dataManagerInternal = this.getUIServiceLocator().getApplicationDiagnosticDataManagerIternal();
            long applicationId = deletePageQuery.getApplicationId();
            long[] ids = deletePageQuery.getAddIds();
            boolean synthetic = deletePageQuery.isSynthetic();
            this.getUIServiceLocator().getEUMManager().checkApplicationEditPermissionForADDs(ids);
            // A single id is validated on its own; several ids are validated per application; an
            // empty array skips validation and goes straight to the delete call.
            if (ids.length == 1) {
                dataManagerInternal.validateSynthAndRUMADDRemoval(applicationId, ids[0], synthetic);
            } else if (ids.length > 1) {
                dataManagerInternal.validateSynthAndRUMADDRemovals(applicationId, synthetic);
            }
            dataManagerInternal.deleteApplicationDiagnosticDataInternal(ids);
        }
        catch (PermissionException permissionException) {
            // Rethrown as-is so callers see the permission failure itself.
            throw permissionException;
        }
        catch (ServerException serverException) {
            if (serverException.getCause() instanceof CannotProceedException) {
                // A CannotProceedException cause makes the call return an empty array, telling the
                // caller nothing was deleted. Any other server error is wrapped in a
                // UiServiceException that keeps its message and cause.
                return new long[0];
            }
            throw new UiServiceException(serverException.getMessage(), serverException.getCause());
        }
        // On success, returns the same ids the caller asked to delete.
        return deletePageQuery.getAddIds();
    }

    /**
     * Deletes the given entries after the edit permission check and returns the input ids
     * unchanged.
     */
    @POST
    @Path(value="deleteRequests")
    @Produces(value={"application/json"})
    @Consumes(value={"application/json"})
    public long[] deleteRequests(long[] addIds) throws ServerException {
        this.getUIServiceLocator().getEUMManager().checkApplicationEditPermissionForADDs(addIds);
        this.getUIServiceLocator().getApplicationDiagnosticDataManagerIternal().deleteApplicationDiagnosticDataInternal(addIds);
        return addIds;
    }

    /**
     * Rejects the new name if another entry of the same type in the application already has it,
     * then stores it. The entry being renamed is skipped, so keeping its current name is allowed.
     */
    @POST
    @Path(value="renameRequest/{addId}/{applicationId}/")
    @Consumes(value={"application/json"})
    public void renameRequest(@PathParam(value="addId") long addId, @PathParam(value="applicationId") long applicationId, String newName) throws ServerException {
        List<ApplicationDiagnosticDataEntity> applicationDiagnosticDataEntities = this.getApplicationDiagnosticDataEntitiesOfSameType(addId, applicationId);
        for (ApplicationDiagnosticDataEntity entity : applicationDiagnosticDataEntities) {
            // The equals check is case-sensitive, so a name differing only in case from another
            // entry passes.
            if (entity.getId().longValue() == addId || !entity.getName().equals(newName)) continue;
            throw new UiServiceException("A request of this type already exists with this name", true);
        }
        this.getUIServiceLocator().getApplicationDiagnosticDataManager().setApplicationDiagnosticDataName(addId, newName);
    }

    /**
     * Reads the entry by id only to learn its diagnostic type, then returns all entries in the
     * application with that one type.
     */
    private List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesOfSameType(long addId, long applicationId) throws ServerException {
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        ApplicationDiagnosticData applicationDiagnosticData = this.getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticDataById(addId);
        filter.setApplicationId(applicationId);
        filter.setTypes(new String[]{applicationDiagnosticData.getDiagnosticType().toString()});
        List<ApplicationDiagnosticDataEntity> applicationDiagnosticDataEntities = this.getUIServiceLocator().getApplicationDiagnosticDataManagerIternal().getApplicationDiagnosticDataEntitiesInternal(filter, applicationId);
        return applicationDiagnosticDataEntities;
    }

    /**
     * Counterpart of unexcludeRequests: delegates the ids to the EUM cloud manager and returns its
     * result.
     */
    @POST
    @Path("excludeRequests")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public long[] excludeRequests(long[] ADDIds) throws ServerException {
        return this.getUIServiceLocator().getEUMCloudManager().excludeEumApplicationDiagnosticDatas(ADDIds);
    }

    /**
     * Copies the id, names and type of one summary into a row, and turns each metric into a value
     * with getMetricValue. Several row fields take a differently named metric, for example
     * resourceFetchTime from page render time and htmlDownloadAndDomBuildingTime from document
     * ready time, so check the pairs before renaming.
     */
    private EUMPageListRowData getPageListRowDataFromPerfSummary(PagePerformanceSummary summary) {
        EUMPageListRowData item = new EUMPageListRowData();
        item.addId = summary.getAddId();
        item.name = summary.getName();
        item.internalName = summary.getInternalName();
        // The type is sent as its enum constant name.
        item.type = summary.getType().name();
        item.requestPerMinute = getMetricValue(summary.getRequestsPerMinute());
        item.totalNumberOfEndUserRequests = getMetricValue(summary.getTotalRequests());
        item.endUserResponseTime = getMetricValue(summary.getResponseTime());
        item.domReadyTime = getMetricValue(summary.getPageReadyTime());
        item.frontEndTime = getMetricValue(summary.getFrontEndTime());
        item.resourceFetchTime = getMetricValue(summary.getPageRenderTime());
        item.htmlDownloadAndDomBuildingTime = getMetricValue(summary.getDocumentReadyTime());
        item.htmlDownloadTime = getMetricValue(summary.getPageDownloadTime());
        item.ajaxResponseDownloadTime = getMetricValue(summary.getAjaxResponseDownloadTime());
        item.domBuildingTime = getMetricValue(summary.getDocumentProcessingTime());
        item.ajaxCallBackExecutionTime = getMetricValue(summary.getAjaxCallbackExecutionTime());
        item.firstByteTime = getMetricValue(summary.getFirstByteTime());
        item.outlierRequests = getMetricValue(summary.getOutlierRequests());
        item.totalOutlierRequests = getMetricValue(summary.getTotalOutlierRequests());
        item.responseAvailableTime = getMetricValue(summary.getResponseAvailableTime());
        item.serverConnectionTime = getMetricValue(summary.getServerConnectionTime());
        item.totalPageViewWithJavaScriptError = getMetricValue(summary.getTotalNumErrors());
        item.pageViewWithJavaScriptErrorPerMinute = getMetricValue(summary.getErrorsPerMinute());
        item.ajaxRequestErrorPerMinute = getMetricValue(summary.getAjaxRequestErrors());
        item.synthetic = summary.isSynthetic();
        return item;
    }
}
