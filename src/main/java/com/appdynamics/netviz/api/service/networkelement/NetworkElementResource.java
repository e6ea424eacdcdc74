/*
 * JAX-RS contract under networkelements that reads network elements and their configuration and
 * lists the flow group ids for an element, all as JSON. Elements are fetched as a list by a raw
 * ids query string or one at a time by the {id} path segment.
 */
package com.appdynamics.netviz.api.service.networkelement;

import com.appdynamics.netviz.api.config.column.FlowGroupColumn;
import com.appdynamics.netviz.api.dto.metadata.NetworkElement;
import com.appdynamics.netviz.api.dto.ui.NetworkElementConfigUiDto;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("networkelements")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface NetworkElementResource {

    /**
     * ids has no default, so a request without it reaches the method with null.
     */
    @GET
    List<NetworkElement> getNetworkElements(@QueryParam("ids") String ids) throws ServerException;

    @GET
    @Path("/{id}")
    NetworkElement getNetworkElement(@PathParam("id") Long id) throws ServerException;


    @GET
    @Path("/{id}/configuration")
    NetworkElementConfigUiDto getNetworkElementConfig(@PathParam("id") Long id) throws ServerException;

    /**
     * Uses the same filters as the link flow group id list. When omitted, entityId is -1,
     * entityType, limit and query are empty strings, and column and direction stay null.
     */
    @GET
    @Path("/{id}/flowgroupIds")
    List<String> getFlowGroupIdsByNetworkElementId(@PathParam("id") Long id, @QueryParam("timeRange") String timeRange,
                                                   @DefaultValue("-1") @QueryParam("entityId") Long entityId,
                                                   @DefaultValue("") @QueryParam("entityType") String entityType,
                                                   @DefaultValue("") @QueryParam("limit") final String limit,
                                                   @QueryParam("column") FlowGroupColumn sortFieldName,
                                                   @QueryParam("direction") SortDirection sortDirection,
                                                   @DefaultValue("") @QueryParam("query") String query) throws ServerException;

}
