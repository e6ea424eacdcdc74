/*
 * Declares a JAX-RS resource under backendUiService for operations on backends addressed by long
 * ids, plus view data per application and per backend. Single ids come from a path segment or, in
 * getBackendInfoById, a query parameter, while bulk calls take a JSON array of ids as the body.
 * Most writes return nothing. The exceptions are markUnresolvedBackendCallInfoAsDb2OnzOS, which
 * returns an UnresolvedBackendCallInfo, and resolveBackendToNewTier, which returns a long.
 */
package com.appdynamics.ui.api.apm.backend;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.HashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@UiCodeGen
@Path("backendUiService")
public interface BackendUiService {
    
    /**
     * Gets the backend for the passed in <code>backendId</code>.
     */
    @GET
    @Path("getBackendInfoById")
    @Produces({"application/json"})
    public UnresolvedBackendCallInfo getBackendInfoById(@QueryParam("backendId") final long backendId)
    throws ServerException;
    
    @GET
    @Path("getAllBackends")
    @Produces({"application/json"})
    public UnresolvedBackendCallInfo[] getAllBackends()
    throws ServerException;
    
    /**
     * The body is a JSON array of ids, and the result maps each Long id to a String.
     */
    @POST
    @Path("getBackendVendors")
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public HashMap<Long,String> getBackendVendors(final long[] backendIds)
    throws ServerException;
    
    @POST
    @Path("deleteBackends")
    public void deleteBackends(final long[] backendIds)
    throws ServerException;
    
    /**
     * value is a primitive boolean path segment, which JAX-RS converts with Boolean.valueOf. Any
     * text other than true, ignoring case, therefore becomes false; for example, "yes" gives false
     * rather than an error.
     */
    @POST
    @Path("markUnresolvedBackendCallInfoAsDb2OnzOS/{backendId}/{value}")
    @Produces({"application/json"})
    public UnresolvedBackendCallInfo markUnresolvedBackendCallInfoAsDb2OnzOS(@PathParam("backendId") final long backendId, @PathParam("value") final boolean value)
    throws ServerException;

    /**
     * newName is a query parameter on a POST and reaches the method as null when omitted.
     */
    @POST
    @Path("renameBackend/{backendId}")
    public void renameBackend(@PathParam("backendId") final long backendId, @QueryParam("newName") final String newName)
    throws ServerException;
    
    @GET
    @Path("getBackendViewData/{backendId}")
    @Produces({"application/json"})
    BackendViewData getBackendViewData(@PathParam("backendId") final long backendId)
            throws ServerException;

    /**
     * The optional time-range query parameter has no default, so timeRange is null when absent.
     */
    @GET
    @Path("getBackendApplicationComponentData/{backendId}")
    @Produces({"application/json"})
    public ApplicationComponent[] getBackendApplicationComponentData(@PathParam("backendId") final long backendId, @QueryParam("time-range") final String timeRange)
    throws ServerException;

    @GET
    @Path("resolvedBackendsForTier/{tierId}")
    @Produces({"application/json"})
    public UnresolvedBackendCallInfo[] getResolvedBackendCallInfosForTier(@PathParam("tierId") final long tierId)
    throws ServerException;

    @POST
    @Path("resolveBackendToExistingTier/{backendId}/{tierId}")
    public void resolveBackendToExistingTier(@PathParam("backendId") final long backendId, @PathParam("tierId") final long tierId)
    throws ServerException;

    /**
     * tierName and tierType are single path segments, so neither may contain a raw slash. The
     * returned long is written back as JSON.
     */
    @POST
    @Path("resolveBackendToNewTier/{backendId}/{tierName}/{tierType}")
    @Produces({"application/json"})
    public long resolveBackendToNewTier(@PathParam("backendId") final long backendId, @PathParam("tierName") final String tierName, @PathParam("tierType") final String tierType)
    throws ServerException;

    /**
     * isDatabaseList is converted with Boolean.valueOf, so "true" selects the database list and
     * any other text, such as "1", selects the other case.
     */
    @GET
    @Path("backendListViewData/{applicationId}/{isDatabaseList}")
    @Produces({"application/json"})
    BackendListViewData getBackendListViewData(@PathParam("applicationId") final long applicationId, @PathParam("isDatabaseList") final boolean isDatabaseList, @QueryParam("time-range") final String timeRange)
    throws ServerException;

    /**
     * The id binds to a boxed Long, unlike the primitive longs elsewhere, but the {id} segment
     * must still parse as a long.
     */
    @GET
    @Path("application/{id}/unresolvedbackendcalls")
    @Produces({"application/json"})
    public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos(@PathParam("id") final Long applicationId)
    throws ServerException;
 
}
