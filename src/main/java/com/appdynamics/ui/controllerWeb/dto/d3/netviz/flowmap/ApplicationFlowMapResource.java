/*
 * Declares a JAX-RS GET endpoint at appflowmap/{applicationId} that returns the flow-map graph of
 * one application as JSON. The path segment binds to entityId of the shared getFlowMap signature,
 * while the query parameters carry the time range, map, baseline and fetch flag.
 */
package com.appdynamics.ui.controllerWeb.dto.d3.netviz.flowmap;

import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("appflowmap")
@Produces( MediaType.APPLICATION_JSON )
public interface ApplicationFlowMapResource extends INetVizBaseFlowMap
{

    /**
     * mapId and baselineId are primitive longs with no default, so if the request omits them
     * JAX-RS binds 0. forceFetch is true unless the request sends another value. time-range
     * arrives as a raw string, or null when absent.
     */
    @GET
    @Path("{applicationId}")
    @Override
    public MainDashboardGraph getFlowMap(@PathParam("applicationId")long applicationId,
                                         @QueryParam("time-range") String timeRange,
                                         @QueryParam("mapId")long mapId,
                                         @QueryParam("baselineId")long baselineId,
                                         @QueryParam("forceFetch")@DefaultValue("true")boolean forceFetch)
                                            throws ServerException;

}
