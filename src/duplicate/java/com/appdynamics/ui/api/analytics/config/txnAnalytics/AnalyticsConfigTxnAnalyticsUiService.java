/*
 * Declares the JAX-RS resource under analyticsConfigTxnAnalyticsUiService, through which clients
 * read and change analytics switches for applications, for sets of BT ids, and for new
 * applications. Each method path is joined to the class path, so a call goes to
 * analyticsConfigTxnAnalyticsUiService/<method path>. Reads are GET endpoints. Writes are POST
 * endpoints that take ids, a key or configs as the JSON request body, and on/off flags come from
 * the enabled query parameter.
 */
package com.appdynamics.ui.api.analytics.config.txnAnalytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.AnalyticsEnabledInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@UiCodeGen
@Path("analyticsConfigTxnAnalyticsUiService")
public interface AnalyticsConfigTxnAnalyticsUiService {

    @GET
    @Path("getAllVisibleApplicationsForAnalyticsConfiguration")
    @Produces("application/json")
    public List<UiAnalyticsConfigApplication> getAllVisibleApplicationsForAnalyticsConfiguration() throws Exception;

    @GET
    @Path("getAllVisibleAppsWithAnalyticsInfo")
    @Produces("application/json")
    public AnalyticsEnabledInfo[] getAllVisibleAppsWithAnalyticsInfo() throws Exception;

    @GET
    @Path("getAutoEnableAnalyticsForNewAppsConfig")
    public boolean getAutoEnableAnalyticsForNewAppsConfig() throws ServerException;

    @POST
    @Path("enableAnalyticsDataCollectionForBTs")
    @Consumes("application/json")
    public void enableAnalyticsDataCollectionForBTs(long[] btIds) throws Exception;

    @POST
    @Path("disableAnalyticsDataCollectionForBTs")
    @Consumes("application/json")
    public void disableAnalyticsDataCollectionForBTs(long[] btIds) throws Exception;

    /**
     * The config key is sent as the JSON request body, which is why this lookup is a POST.
     */
    @POST
    @Path("isAnalyticsEnabledForApplication")
    @Consumes("application/json")
    @Produces("application/json")
    public boolean isAnalyticsEnabledForApplication(
            UiHierarchicalConfigKey configKey) throws Exception;

    /**
     * The enabled query parameter sets the switch for the application in the body. If the
     * parameter is absent, JAX-RS binds the primitive to false, so the call disables analytics.
     */
    @POST
    @Path("enableAnalyticsForApplication")
    @Consumes("application/json")
    @Produces("application/json")
    public void enableAnalyticsForApplication(@QueryParam("enabled") boolean isAnalyticsEnabled, UiAnalyticsConfigApplication app) throws Exception;

    @POST
    @Path("enableAnalyticsForApplications")
    @Consumes("application/json")
    public void enableAnalyticsForApplications(List<AnalyticsEnabledInfo> configs) throws Exception;

    /**
     * No body is read here. The flag comes only from the enabled query parameter, and leaving it
     * off sends false.
     */
    @POST
    @Path("autoEnableAnalyticsForNewApplications")
    public void autoEnableAnalyticsForNewApplications(@QueryParam("enabled") boolean isAutoEnableNewApps) throws ServerException;
}
