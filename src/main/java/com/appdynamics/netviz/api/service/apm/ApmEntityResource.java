/*
 * Declares the JSON REST contract under apmentity for network data tied to one APM entity, which
 * each path names by a type string and a numeric id. The per-entity routes return links, link ids,
 * network elements, flow groups and summaries, unmapped flow group data, packet capture settings
 * and nodes, and they accept a configuration action. Two POST routes under /nodesMetric take a
 * paginated request body instead of path parameters.
 */
package com.appdynamics.netviz.api.service.apm;

import com.appdynamics.netviz.api.config.column.NetworkLinkColumn;
import com.appdynamics.netviz.api.dto.AllNodesNetworkStatsFields;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.flowmap.NetVizDashboardNode;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.FlowGroupSummary;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.ComponentUnmappedFlowGroupSummary;
import com.appdynamics.netviz.api.dto.pcap.PacketCaptureSettings;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.dto.ui.NetVizApmEntityMetricsWrapper;
import com.appdynamics.netviz.api.dto.ui.NetworkElementUiDto;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkUiDto;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("apmentity")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface ApmEntityResource {

    /**
     * Marked deprecated, so Java callers get a compile warning. includeChildLinks is false when
     * absent, and only the text true, in any letter case, turns it on.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/networklinks")
    @Deprecated
    public List<NetworkLinkUiDto> getNetworkLinksById(@PathParam("apmEntityId") Long apmEntityId,
                                                      @PathParam("apmEntityType") String apmEntityType,
                                                      @QueryParam("timeRange") String timeRange,
                                                      @DefaultValue("false") @QueryParam("includeChildLinks") boolean includeChildLinks
                                                      ) throws ServerException;

    /**
     * Returns ids only, ordered by column and direction and narrowed by query. An absent query
     * arrives as the empty string rather than null, while an absent column or direction arrives as
     * null.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/networklinkids")
    public List<Long> getNetworkLinkIdsByEntity(@PathParam("apmEntityId") Long apmEntityId,
                                                      @PathParam("apmEntityType") String apmEntityType,
                                                      @QueryParam("timeRange") String timeRange,
                                                      @DefaultValue("false") @QueryParam("includeChildLinks") boolean includeChildLinks,
                                                      @QueryParam("column") NetworkLinkColumn column, @QueryParam("direction") SortDirection direction,
                                                      @DefaultValue("") @QueryParam("query") String query)throws ServerException;

    /**
     * The ids arrive as one unparsed string, so their format is left to the implementation.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/networklinksbyids")
    public List<NetworkLinkUiDto> getNetworkLinksByIds(@PathParam("apmEntityId") Long apmEntityId,
                                                      @PathParam("apmEntityType") String apmEntityType,
                                                      @QueryParam("ids") String ids) throws ServerException;

    /**
     * Returns a Set, so equal elements appear once. An apmEntityId that does not parse as a Long
     * makes JAX-RS answer 404 before this method runs.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/networkelements")
    public Set<NetworkElementUiDto> getNetworkElementsByApplicationId(@PathParam("apmEntityId") Long apmEntityId,
                                                      @PathParam("apmEntityType") String apmEntityType) throws ServerException;

    /**
     * A request that sends only timeRange reaches this method with flowgroupids "" and
     * flowgroupType "UNMAPPED".
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/flowgroups")
    public List<FlowGroupUiDto> getFlowGroupsById(@PathParam("apmEntityId") Long apmEntityId,
                                                   @PathParam("apmEntityType") String apmEntityType,
                                                   @QueryParam("timeRange") String timeRange,
                                                   @DefaultValue("") @QueryParam("flowgroupids") String flowgroupids,
                                                   @DefaultValue("UNMAPPED") @QueryParam("flowgroupType") String flowgroupType) throws ServerException;

    /**
     * Uses the same UNMAPPED default for flowgroupType as the flow group list, so both routes read
     * the same group type when a client omits it.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/flowgroupsummary")
    public FlowGroupSummary getFlowGroupSummary(@PathParam("apmEntityId") Long apmEntityId,
                                                   @PathParam("apmEntityType") String apmEntityType,
                                                   @QueryParam("timeRange") String timeRange,
                                                   @DefaultValue("UNMAPPED") @QueryParam("flowgroupType") String flowgroupType) throws ServerException;

    /**
     * The action comes from the JSON body and the target entity from the path, and a single state
     * object comes back.
     */
    @POST
    @Path("/{apmEntityType}/{apmEntityId}/configuration")
    public NetVizAgentConfigActionState configureById(@PathParam("apmEntityId") Long apmEntityId,
                                 @PathParam("apmEntityType") String apmEntityType,
                                 NetVizAgentConfigAction configAction) throws ServerException;

    @GET
    @Path("/{apmEntityType}/{apmEntityId}/pcapsettings")
    public PacketCaptureSettings getPCAPSettingsById(@PathParam("apmEntityId") Long apmEntityId,
                                                     @PathParam("apmEntityType") String apmEntityType) throws ServerException;

    /**
     * apmEntityType is declared before apmEntityId, the reverse of the routes above. JAX-RS binds
     * path parameters by name, so this order does not change the URL.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/componentunmappedflowgroupsummary")
    public List<ComponentUnmappedFlowGroupSummary> getComponentUnmappedFlowGroupSummary(@PathParam("apmEntityType") String apmEntityType, @PathParam("apmEntityId") Long apmEntityId)
            throws ServerException;

    /**
     * The result is a primitive long, so it is serialized as a bare JSON number and is never null.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/unmappedflowgroupcount")
    public long getUnmappedFlowGroupCount(@PathParam("apmEntityType") String apmEntityType, @PathParam("apmEntityId") Long apmEntityId) throws ServerException;

    /**
     * The body carries the filter parameters together with the sort field type, and the
     * method-level media types repeat the class-level JSON settings.
     */
    @POST
    @Path("/nodesMetric")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<NetVizApmEntityMetricsWrapper> getNodeList(
            PaginatedRequest<RequestFilter<AllNodesRequestParam,
                    AllNodesNetworkStatsFields>,AllNodesNetworkStatsFields> request) throws ServerException;

    /**
     * Returns the same response type as the filtered route, but the request wraps an explicit list
     * of ids.
     */
    @POST
    @Path("/nodesMetric/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<NetVizApmEntityMetricsWrapper> getNodeListForIds(
            PaginatedRequest<List<Long>,AllNodesNetworkStatsFields> request) throws ServerException;

    /**
     * Reads the time range from the query parameter named time-range, with a hyphen, unlike the
     * timeRange name used by the other routes.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/nodes")
    public List<NetVizDashboardNode> getNodesForTier(@PathParam("apmEntityType") String apmEntityType, @PathParam("apmEntityId") Long apmEntityId,
                                            @QueryParam("time-range") String timeRange) throws ServerException;

}
