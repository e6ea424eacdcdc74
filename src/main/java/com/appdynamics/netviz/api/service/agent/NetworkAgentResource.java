/*
 * Declares the JSON REST contract under agents for listing network agents, fetching them by id,
 * applying a configuration action to several agents, and reading their packet capture settings.
 * The /ids path returns only a list of ids, shaped by column, direction and query, while /agents
 * takes its ids as one raw string.
 */
package com.appdynamics.netviz.api.service.agent;

import com.appdynamics.netviz.api.config.column.NetVizAgentColumn;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentWrapper;
import com.appdynamics.netviz.api.dto.pcap.PacketCaptureSettings;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("agents")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface NetworkAgentResource {

    @GET
    List<NetVizAgentWrapper> getAgents() throws ServerException;

    @GET
    @Path("/ids")
    List<Long> getNetVizAgentIds(@QueryParam("column") NetVizAgentColumn column,
                                 @QueryParam("direction") SortDirection direction,
                                 @QueryParam("query") String query) throws ServerException;

    @GET
    @Path("/agents")
    public List<NetVizAgentWrapper> getNetVizAgents(@QueryParam("ids") String ids)throws ServerException;

    @POST
    @Path("/configuration")
    Map<Long, NetVizAgentConfigActionState> configureByIds(@QueryParam("agentIds") String agentIds, NetVizAgentConfigAction configAction) throws ServerException;

    @GET
    @Path("/pcapsettings")
    Map<Long, PacketCaptureSettings> getPCAPSettingsByIds(@QueryParam("agentIds") String agentIds) throws ServerException;
}
