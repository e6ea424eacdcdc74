/*
 * Declares the JAX-RS endpoints under agents/list that page through app server agents and machine
 * agents for the agent list. Each agent kind has two POST routes that take and return JSON. One
 * route takes a RequestFilter with pagination details and a sort-field enum. The other takes a
 * list of Long ids with the same enum. Both return a PaginatedResult of that kind's details type.
 */
package com.appdynamics.ui.api.apm.agent;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentPaginationDetails;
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
     * Returns a filtered page of app server agents, sortable by the AppServerAgentsFields values.
     */
    @Path("appserver")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AppServerAgentDetails> getAppServerAgents(
            PaginatedRequest<RequestFilter<AppAgentPaginationDetails, AppServerAgentsFields>, AppServerAgentsFields> payload)
            throws ServerException;

    /**
     * Same result type as the filtered route, but the request carries a Long id list instead of a
     * filter.
     */
    @Path("appserver/ids")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<AppServerAgentDetails> getAppServerAgentsForIds(PaginatedRequest<List<Long>, AppServerAgentsFields> payload)
            throws ServerException;

    /**
     * Machine counterpart of the filtered route, sortable by MachineServerAgentsFields.
     */
    @Path("machine")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<MachineAgentDetails> getMachineAgents(
            PaginatedRequest<RequestFilter<MachineAgentPaginationDetails, MachineServerAgentsFields>, MachineServerAgentsFields> payload)
            throws ServerException;

    @Path("machine/ids")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<MachineAgentDetails> getMachineAgentsForIds(
            PaginatedRequest<List<Long>, MachineServerAgentsFields> payload) throws ServerException;
}
