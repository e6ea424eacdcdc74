/*
 * Exposes JAX-RS endpoints under waitStateFiltering that read database wait states and change
 * which ones are excluded. Reads are GETs: one lists every wait state as UI DTOs, and two list the
 * wait states of a single server or cluster named by a path segment. Writes are POSTs with JSON
 * bodies.
 */
package com.appdynamics.ui.api.dbmon.services.waitStatesFiltering;

import com.appdynamics.dbmon.api.dtos.DBWaitState;
import com.appdynamics.ui.api.dbmon.dto.DBWaitStateDTO;
import com.appdynamics.ui.api.dbmon.dto.WaitStateFilterUpdateDTO;
import com.appdynamics.ui.api.dbmon.dto.WaitStateFilterUpdateResponse;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("waitStateFiltering")
public interface WaitStateFilteringUiService {

    @GET
    @Path("getAllWaitStates")
    @Produces(MediaType.APPLICATION_JSON)
    public DBWaitStateDTO[] getAllWaitStates() throws ServerException;

    /**
     * dbServerId comes from the last path segment; if that segment does not convert to a long,
     * JAX-RS answers 404 before this method is called.
     */
    @GET
    @Path("getAllWaitStatesForDBServer/{dbServerId}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("application/json")
    public DBWaitState[] getAllWaitStatesForDBServer(@PathParam("dbServerId") long dbServerId) throws ServerException;

    /**
     * Same shape as the server variant but keyed by a cluster config id, and it also returns the
     * API DBWaitState type rather than the UI DTO.
     */
    @GET
    @Path("getAllWaitStatesForDBCluster/{dbConfigId}")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("application/json")
    public DBWaitState[] getAllWaitStatesForDBCluster(@PathParam("dbConfigId") long dbConfigId) throws ServerException;

    /**
     * Served at updateWaitStateFiltering; the whole update travels in the JSON body, and the
     * outcome comes back in the response object.
     */
    @POST
    @Path("updateWaitStateFiltering")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes("application/json")
    public WaitStateFilterUpdateResponse updateWaitStateExclude(WaitStateFilterUpdateDTO waitStateFilterUpdateDTO) throws ServerException;

    /**
     * The JSON body is the list of wait state names and the server id comes from the path; with a
     * void return, a successful call sends no body.
     */
    @POST
    @Path("excludeWaitStates/{dbServerId}")
    @Consumes ("application/json")
    public void excludeWaitStatesByName(List<String> waitStateNames, @PathParam("dbServerId") long dbServerId) throws ServerException;
}
