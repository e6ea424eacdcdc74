/*
 * REST contract for configuring transaction analytics, with each method's path resolved under
 * analyticsConfigTxnAnalyticsUiService. GET endpoints list visible applications, their analytics
 * state, an application's business transactions and the auto-enable setting for new applications.
 * POST endpoints switch data collection on or off for sets of business transactions or
 * applications and change that auto-enable setting.
 */
package com.appdynamics.ui.api.analytics.config.txnAnalytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.AnalyticsEnabledInfo;
import com.fenvetra.ee.controller.api.dto.BusinessTransactionInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("analyticsConfigTxnAnalyticsUiService")
public interface AnalyticsConfigTxnAnalyticsUiService {
    @GET
    @Path("getAllVisibleApplicationsForAnalyticsConfiguration")
    @Produces(MediaType.APPLICATION_JSON)
    public List<UiAnalyticsConfigApplication> getAllVisibleApplicationsForAnalyticsConfiguration() throws Exception;

    @GET
    @Path("getAllVisibleAppsWithAnalyticsInfo")
    @Produces(MediaType.APPLICATION_JSON)
    public AnalyticsEnabledInfo[] getAllVisibleAppsWithAnalyticsInfo() throws Exception;

    /**
     * applicationId is read from the final URL path segment and bound as a long.
     */
    @GET
    @Path("allBusinessTransactions/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BusinessTransactionInfo[] getBusinessTransactions(@PathParam("applicationId") final long applicationId) throws ServerException;

    @GET
    @Path("getAutoEnableAnalyticsForNewAppsConfig")
    public boolean getAutoEnableAnalyticsForNewAppsConfig() throws ServerException;

    /**
     * The request body is a JSON array of business transaction ids.
     */
    @POST
    @Path("enableAnalyticsDataCollectionForBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void enableAnalyticsDataCollectionForBTs(long[] btIds) throws Exception;

    /**
     * Takes the same JSON id array as the enable call and reverses it.
     */
    @POST
    @Path("disableAnalyticsDataCollectionForBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void disableAnalyticsDataCollectionForBTs(long[] btIds) throws Exception;

    /**
     * This is a POST even though it only reads a flag, because the hierarchical config key is sent
     * as a JSON body.
     */
    @POST
    @Path("isAnalyticsEnabledForApplication")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public boolean isAnalyticsEnabledForApplication(UiHierarchicalConfigKey configKey) throws Exception;

    /**
     * The on/off flag comes from the enabled query parameter and the application from the JSON
     * body.
     */
    @POST
    @Path("enableAnalyticsForApplication")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public void enableAnalyticsForApplication(@QueryParam("enabled") final boolean enabled, final UiAnalyticsConfigApplication application) throws Exception;

    /**
     * Each AnalyticsEnabledInfo in the body carries its own application and setting, so one call
     * can change many applications.
     */
    @POST
    @Path("enableAnalyticsForApplications")
    @Consumes(MediaType.APPLICATION_JSON)
    public void enableAnalyticsForApplications(final List<AnalyticsEnabledInfo> applicationsInfo) throws Exception;

    /**
     * The flag comes only from the enabled query parameter; no request body is read.
     */
    @POST
    @Path("autoEnableAnalyticsForNewApplications")
    public void autoEnableAnalyticsForNewApplications(@QueryParam("enabled") final boolean enabled) throws ServerException;
}
