/*
 * Declares the JAX-RS resource under analyticsHierarchicalConfigUiService for analytics
 * configurations keyed by UiHierarchicalConfigKey. It lists summaries under an application,
 * fetches, updates, copies between keys, overrides children, deletes, and returns an application's
 * tier/node tree. Every endpoint is a POST. Input arrives as the JSON request body, except for the
 * tree endpoint, which reads the appId path segment.
 */
package com.appdynamics.ui.api.analytics.config.logAnalytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.config.UiAnalyticsHierarchicalConfiguration;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("analyticsHierarchicalConfigUiService")
public interface AnalyticsHierarchicalConfigUiService {
    /**
     * The parent object id is read from the request body as a bare JSON number, not from a query
     * parameter.
     */
    @POST
    @Path("getAllSummaryAnalyticsHierarchicalConfigurationsUnderApplication")
    @Consumes("application/json")
    @Produces("application/json")
    public UiAnalyticsHierarchicalConfiguration[] getAllSummaryAnalyticsHierarchicalConfigurationsUnderApplication(
            long parentObjectId) throws Exception;

    @POST
    @Path("getAnalyticsHierarchicalConfiguration")
    @Consumes("application/json")
    @Produces("application/json")
    public UiAnalyticsHierarchicalConfiguration getAnalyticsHierarchicalConfiguration(
            UiHierarchicalConfigKey configKey) throws Exception;

    /**
     * Takes a whole configuration as the JSON body and returns a configuration as JSON.
     */
    @POST
    @Path("updateAnalyticsHierarchicalConfiguration")
    @Consumes("application/json")
    @Produces("application/json")
    public UiAnalyticsHierarchicalConfiguration updateAnalyticsHierarchicalConfiguration(
            UiAnalyticsHierarchicalConfiguration uiAnalyticsHcData) throws Exception;

    /**
     * The source and destination keys travel together in one CopyAnalyticsHcRequestData body,
     * because a JAX-RS method can bind only one entity parameter.
     */
    @POST
    @Path("copyAnalyticsHierarchicalConfiguration")
    @Consumes("application/json")
    public void copyAnalyticsHierarchicalConfiguration(
            CopyAnalyticsHcRequestData copyHcReqData) throws Exception;

    @POST
    @Path("overrideChildrenAnalyticsHierarchicalConfiguration")
    @Consumes("application/json")
    public void overrideChildrenAnalyticsHierarchicalConfiguration(
            UiHierarchicalConfigKey configKey) throws Exception;

    @POST
    @Path("deleteAnalyticsHierarchicalConfigurationByKey")
    @Consumes("application/json")
    public void deleteAnalyticsHierarchicalConfigurationByKey(
            UiHierarchicalConfigKey configKey) throws Exception;

    /**
     * The only input is the {appId} template segment. For example, getAppTierNodesData/42 binds
     * appId to 42, and a non-numeric segment fails conversion to long before the method runs.
     */
    @POST
    @Path("getAppTierNodesData/{appId}")
    @Produces(MediaType.APPLICATION_JSON)
    public UiAppTierNodeTreeData[] getAppTierNodesData(@PathParam("appId") long appId) throws Exception;
}
