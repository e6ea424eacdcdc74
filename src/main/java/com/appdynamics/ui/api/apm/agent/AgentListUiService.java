/*
 * REST contract for paged lists of app server, machine and cluster agents under agents/list. Each
 * agent kind has two POST endpoints that both return a PaginatedResult of that kind's detail rows.
 * The base path takes a RequestFilter built from the kind's pagination details. The /ids path
 * takes a plain list of agent ids instead. Both request shapes are typed by the kind's own field
 * enum, so requests for one kind cannot name another kind's fields.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.agents.ClusterAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.agents.MachineAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("agents/list")
public interface AgentListUiService {

    /**
     * The filter combines AppAgentPaginationDetails with AppServerAgentsFields, and both the
     * filter and the request use the same field enum.
     */
    @POST
    @Path("appserver")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<AppServerAgentDetails> getAppServerAgents(PaginatedRequest<RequestFilter<AppAgentPaginationDetails, AppServerAgentsFields>, AppServerAgentsFields> request) throws ServerException;

    /**
     * Fetches app server agents by explicit id list rather than by filter, keeping the same
     * pagination wrapper and field enum.
     */
    @POST
    @Path("appserver/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<AppServerAgentDetails> getAppServerAgentsForIds(PaginatedRequest<List<Long>, AppServerAgentsFields> request) throws ServerException;

    /**
     * Same shape as the app server filter call, typed with MachineAgentPaginationDetails and
     * MachineServerAgentsFields.
     */
    @POST
    @Path("machine")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<MachineAgentDetails> getMachineAgents(PaginatedRequest<RequestFilter<MachineAgentPaginationDetails, MachineServerAgentsFields>, MachineServerAgentsFields> request) throws ServerException;

    @POST
    @Path("machine/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<MachineAgentDetails> getMachineAgentsForIds(PaginatedRequest<List<Long>, MachineServerAgentsFields> request) throws ServerException;

    /**
     * Returns ClusterAgentDetails rows; the field enum is ClusterAgentFields, whose constants
     * match that class's five fields.
     */
    @POST
    @Path("cluster")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<ClusterAgentDetails> getClusterAgents(PaginatedRequest<RequestFilter<ClusterAgentPaginationDetails, ClusterAgentFields>, ClusterAgentFields> request) throws ServerException;
    
    @POST
    @Path("cluster/ids")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<ClusterAgentDetails> getClusterAgentsForIds(PaginatedRequest<List<Long>, ClusterAgentFields> request) throws ServerException;
}
