/*
 * JAX-RS contract under networklinks that reads network links and the flow groups on them, as
 * JSON. Links come back as NetworkLinkWrapper objects, one at a time by path id or as a list
 * filtered by a raw ids query string. Flow groups come back as FlowGroupUiDto objects, or as
 * string id lists with limit, sort and text query options.
 */
package com.appdynamics.netviz.api.service.link;

import com.appdynamics.netviz.api.config.column.FlowGroupColumn;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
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
@Path("networklinks")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface NetworkLinkResource {

    @GET
    @Path("/{id}")
    public NetworkLinkWrapper getNetworkLink(@PathParam("id") Long id) throws ServerException;

    @GET
    public List<NetworkLinkWrapper> getNetworkLinks(@QueryParam("ids") String ids) throws ServerException;

    /**
     * Filters by entityId and entityType, not the apmEntityId and apmEntityType names the metrics
     * resources use. When omitted they become -1 and an empty string.
     */
    @GET
    @Path("/{id}/flowgroups")
    List<FlowGroupUiDto> getFlowGroupsByLinkId(@PathParam("id") Long id,
                                               @QueryParam("timeRange") final String timeRange,
                                               @DefaultValue("") @QueryParam("flowGroupIds") final String flowGroupIds,
                                               @DefaultValue("-1") @QueryParam("entityId") final Long entityId,
                                               @DefaultValue("") @QueryParam("entityType") final String entityType) throws ServerException;

    /**
     * column and direction have no default, so they arrive as null when omitted, while limit stays
     * a string that is empty by default. Query parameters bind by name, so their order in this
     * signature does not matter to callers.
     */
    @GET
    @Path("/{id}/flowgroupIds")
    List<String> getFlowGroupIdsByLinkId(@PathParam("id") Long id, @DefaultValue("-1") @QueryParam("entityId") Long entityId,
                                         @DefaultValue("") @QueryParam("entityType") String entityType,
                                         @QueryParam("timeRange") final String timeRange,
                                         @DefaultValue("") @QueryParam("limit") final String limit,
                                         @QueryParam("column") FlowGroupColumn sortFieldName,
                                         @QueryParam("direction") SortDirection sortDirection,
                                         @DefaultValue("") @QueryParam("query") String query) throws ServerException;

    /**
     * Routed here rather than to getNetworkLink because the literal flowgroups path is more
     * specific than the /{id} template.
     */
    @GET
    @Path("/flowgroups")
    List<FlowGroupUiDto> getFlowGroupsByIds(@DefaultValue("") @QueryParam("ids") final String ids) throws ServerException;

}
