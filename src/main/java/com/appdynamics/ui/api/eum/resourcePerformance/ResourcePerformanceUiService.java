/*
 * Declares the JAX-RS endpoints under the resourcePerformanceUiService path that serve resource
 * performance data to the UI. Every method is a POST that takes a JSON body and produces JSON. Six
 * ranking calls return TopNPage arrays for the slowest or largest pages, domains and resource
 * types. Three getAll calls return TopNPage arrays without limit or source parameters. The last
 * two return resource counts or BrowserResourceRecord rows, and every call may throw
 * ServerException.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("resourcePerformanceUiService")
public interface ResourcePerformanceUiService {

    /**
     * limit and source come from the query string. If they are absent, JAX-RS fills in 5 and
     * "brum", so a POST with no query string arrives with topNAmount 5 and source "brum"; the body
     * supplies the application id and time range.
     */
    @Path("getSlowestPages")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getSlowestPages(EUMResourceDataQuery eumResourceDataQuery, @QueryParam("limit") @DefaultValue("5") int topNAmount, @QueryParam("source") @DefaultValue("brum") String source) throws ServerException;

    /**
     * Takes the same body, query parameters and defaults as getSlowestPages, as do the four other
     * ranking calls that follow.
     */
    @Path("getLargestPages")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getLargestPages(EUMResourceDataQuery eumResourceDataQuery, @QueryParam("limit") @DefaultValue("5") int topNAmount, @QueryParam("source") @DefaultValue("brum") String source) throws ServerException;

    @Path("getSlowestDomains")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getSlowestDomains(EUMResourceDataQuery eumResourceDataQuery, @QueryParam("limit") @DefaultValue("5") int topNAmount, @QueryParam("source") @DefaultValue("brum") String source) throws ServerException;

    @Path("getLargestDomains")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getLargestDomains(EUMResourceDataQuery eumResourceDataQuery, @QueryParam("limit") @DefaultValue("5") int topNAmount, @QueryParam("source") @DefaultValue("brum") String source) throws ServerException;

    @Path("getSlowestResourceTypes")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getSlowestResourceTypes(EUMResourceDataQuery eumResourceDataQuery, @QueryParam("limit") @DefaultValue("5") int topNAmount, @QueryParam("source") @DefaultValue("brum") String source) throws ServerException;

    @Path("getLargestResourceTypes")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getLargestResourceTypes(EUMResourceDataQuery eumResourceDataQuery, @QueryParam("limit") @DefaultValue("5") int topNAmount, @QueryParam("source") @DefaultValue("brum") String source) throws ServerException;

    /**
     * Reads only the body; no limit or source parameters are declared.
     */
    @Path("getResourceCountsInfo")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    ResourceCountsInfo getResourceCountsInfo(EUMResourceDataQuery eumResourceDataQuery) throws ServerException;

    /**
     * Unlike the ranking calls, the getAll methods declare no limit or source parameters, so a
     * client has no way to pass them.
     */
    @Path("getAllPages")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getAllPages(EUMResourceDataQuery eumResourceDataQuery) throws ServerException;

    @Path("getAllDomains")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getAllDomains(EUMResourceDataQuery eumResourceDataQuery) throws ServerException;

    @Path("getAllResourceTypes")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    TopNPage[] getAllResourceTypes(EUMResourceDataQuery eumResourceDataQuery) throws ServerException;

    /**
     * The only call here whose body is an EUMResourceListQuery, so it alone accepts filter
     * conditions; it returns full BrowserResourceRecord rows rather than TopNPage summaries.
     */
    @Path("getResourceList")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    BrowserResourceRecord[] getResourceList(EUMResourceListQuery eumResourceListQuery) throws ServerException;

}
