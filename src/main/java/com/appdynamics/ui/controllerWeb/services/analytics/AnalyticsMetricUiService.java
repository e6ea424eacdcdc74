/*
 * Serves endpoints that create, update, list and delete scheduled analytics queries saved as
 * metrics, and that look up the analytics application and one of its tiers. Create and update
 * accept only ADQL queries with no raw query string, and set the account name derived from the
 * event type before passing the request to the scheduled-query manager. Listing merges the reports
 * of the main account and, when one exists, the EUM account, and turns each server event type back
 * into its UI form.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.controller.dto.scheduledquery.AnalyticsScheduledQueryReport;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsQueryType;
import com.fenvetra.ee.controller.api.dto.analytics.query.AnalyticsScheduledQueryRequest;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsNameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.apache.commons.lang3.StringUtils;

@UiCodeGen
@Path("analyticsMetric")
public class AnalyticsMetricUiService extends AAnalyticsUiService {
    @POST
    @Path("create")
    @Consumes("application/json")
    public void createAnalyticsMetric(AnalyticsScheduledQueryRequest analyticsScheduledQueryRequest) throws ServerException {
        // Accepts only when the raw query string is blank and the type is ADQL_QUERY; either
        // condition failing rejects the request.
        if (!StringUtils.isBlank(analyticsScheduledQueryRequest.getRawQueryString()) || analyticsScheduledQueryRequest.getQueryType() != AnalyticsQueryType.ADQL_QUERY) {
            throw new UiServiceException("Only ADQL query can be saved as a metric.", true);
        } else {
            // The account name must be derived from the UI event type before the next lines
            // replace that event type with its index type.
            String accountName = getAccountNameByEventType(analyticsScheduledQueryRequest.getEventType());
            analyticsScheduledQueryRequest.setGlobalAccountName(accountName);
            analyticsScheduledQueryRequest.setEventType(getIndexType(analyticsScheduledQueryRequest.getEventType()));
            analyticsScheduledQueryRequest.setCreatedBy(getCurrentUser().getDisplayName());
            getUIServiceLocator().getAnalyticsScheduledQueryRequestManager().create(analyticsScheduledQueryRequest);
        }
    }

    @POST
    @Path("update")
    @Produces("application/json")
    public AnalyticsScheduledQueryReport updateAnalyticsMetric(AnalyticsScheduledQueryRequest analyticsScheduledQueryRequest) throws ServerException {
        // Unlike create, update converts neither the event type nor the creator; it only validates
        // and sets the account name.
        validateAndModifyRequest(analyticsScheduledQueryRequest);
        return getUIServiceLocator().getAnalyticsScheduledQueryRequestManager().update(analyticsScheduledQueryRequest);
    }

    /**
     * Bound to POST on the resource path itself. A null or empty array is rejected, and every
     * request is validated before any is sent, so one invalid request rejects the whole batch with
     * nothing updated.
     */
    @POST
    @Produces("application/json")
    public AnalyticsScheduledQueryReport[] updateMultipleAnalyticsMetric(AnalyticsScheduledQueryRequest[] analyticsScheduledQueryRequest) throws ServerException {
        if (analyticsScheduledQueryRequest == null || analyticsScheduledQueryRequest.length == 0) {
            throw new UiServiceException("No query selected to update status.", true);
        } else {
            List<AnalyticsScheduledQueryRequest> requests = Arrays.asList(analyticsScheduledQueryRequest);
            for (AnalyticsScheduledQueryRequest request : requests) {
                validateAndModifyRequest(request);
            }
            return getUIServiceLocator().getAnalyticsScheduledQueryRequestManager().update(requests)
                    .toArray(new AnalyticsScheduledQueryReport[analyticsScheduledQueryRequest.length]);
        }
    }

    @GET
    @Path("getAnalyticsScheduledQueryReports")
    public AnalyticsScheduledQueryReport[] getAllAnalyticsMetrics() throws ServerException {
        // Empty array returned when neither account has reports.
        AnalyticsScheduledQueryReport[] analyticsScheduledQueryReportsArray = new AnalyticsScheduledQueryReport[0];
        List<AnalyticsScheduledQueryReport> analyticsScheduledQueryReports = new ArrayList<>(
            getUIServiceLocator().getAnalyticsScheduledQueryRequestManager().getScheduledQueriesReportForAccount(
                getLocalAccountName(), getAccountName(), getAccountId()));
        String eumAccountName = getEumAccountName();
        // The EUM account is queried only when its name is non-null and non-empty.
        if (eumAccountName != null && eumAccountName.length() > 0) {
            analyticsScheduledQueryReports.addAll(
                    getUIServiceLocator().getAnalyticsScheduledQueryRequestManager().getScheduledQueriesReportForAccount(
                            getLocalAccountName(), eumAccountName, getAccountId()));
        }
        // Rewrites each report's event type in place from its server name to the UI name.
        for (AnalyticsScheduledQueryReport scheduledQueryReport : analyticsScheduledQueryReports) {
            String serverEventTypeName = scheduledQueryReport.getEventType();
            scheduledQueryReport.setEventType(getUIEventType(serverEventTypeName));
        }
        if (analyticsScheduledQueryReports.size() > 0) {
            analyticsScheduledQueryReportsArray = analyticsScheduledQueryReports.toArray(
                    new AnalyticsScheduledQueryReport[analyticsScheduledQueryReports.size()]);
        }
        return analyticsScheduledQueryReportsArray;
    }

    @POST
    @Path("delete")
    @Consumes("application/json")
    public void deleteAnalyticsMetric(AnalyticsScheduledQueryRequest analyticsScheduledQueryRequest) throws ServerException {
        String eumAccountName = null;
        // The EUM account name is passed only for event types held in EUM; otherwise it stays
        // null.
        if (AnalyticsSearchUiService.indexTypeIsInEum(analyticsScheduledQueryRequest.getEventType())) {
            eumAccountName = getEumAccountName();
        }
        getUIServiceLocator().getAnalyticsScheduledQueryRequestManager().deleteQueryByName(
                getAccountName(), eumAccountName, analyticsScheduledQueryRequest.getQueryName());
    }

    @GET
    @Path("getAnalyticsAppId")
    public String getAnalyticsAppId() throws ServerException {
        long appId = getAnalyticsAppIdForCurrentAccount();
        return String.valueOf(appId);
    }

    @GET
    @Path("getAnalyticsTierId")
    public String getAnalyticsTierId() throws ServerException {
        // Needs at least one component name: the first entry is used, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        long appId = getAnalyticsAppIdForCurrentAccount();
        String[] tierIds = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponentNames(appId);
        ApplicationComponent applicationComponent = getUIServiceLocator().getApplicationComponentManager()
                .getApplicationComponentByName(appId, tierIds[0]);
        return String.valueOf(applicationComponent.getId());
    }

    private long getAnalyticsAppIdForCurrentAccount() throws ServerException {
        Account account = getCurrentAccount();
        // The application is found by a name derived from the current account's id.
        String appName = AnalyticsNameUtils.getAnalyticsAppNameForAccountId(account.getId());
        long appId = getUIServiceLocator().getApplicationManager().getApplicationByName(appName).getId();
        return appId;
    }

    /**
     * Validates and fills in the account name, changing the request in place.
     */
    private void validateAndModifyRequest(AnalyticsScheduledQueryRequest analyticsScheduledQueryRequest) throws ServerException {
        // Only ADQL query can be updated as a metric
        if (!StringUtils.isBlank(analyticsScheduledQueryRequest.getRawQueryString())
                || analyticsScheduledQueryRequest.getQueryType() != AnalyticsQueryType.ADQL_QUERY) {
            throw new UiServiceException("Only ADQL query can be updated as a metric.", true);
        }

        // The account name is derived from the event type.
        String accountName = getAccountNameByEventType(analyticsScheduledQueryRequest.getEventType());
        analyticsScheduledQueryRequest.setGlobalAccountName(accountName);
    }
}
