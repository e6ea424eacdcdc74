/*
 * Declares the JAX-RS resource under /v2/user/machines for reading, counting, deleting and
 * restarting machines. Read endpoints take a path ID or string query parameters that default to
 * empty, so the implementing class parses them. Bulk lookups accept JSON bodies built from the
 * request DTOs and return maps of records or lists of IDs. A second group of endpoints handles
 * per-account restart work: queuing a batch, showing what remains and what has finished, removing
 * requests, and running one batch across all accounts.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.sim.common.rest.machines.SimDeleteMachineStatusDto;
import com.appdynamics.sim.controller.rest.applications.AppTierNodeIdTuple;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Queue;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import lombok.NonNull;

@Path(SimMachinesService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface SimMachinesService {
    String PATH = "/v2/user/machines";

    @GET
    @Path("/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    SimMachineFullUserDto getMachine(@PathParam("id") long id);

    @GET
    @Path("/{id}/extended")
    @Produces({MediaType.APPLICATION_JSON})
    SimMachineExtendedDto getExtendedMachine(@PathParam("id") long id);

    @GET
    @Path("/count")
    @Produces({MediaType.APPLICATION_JSON})
    int countMachines(@DefaultValue("") @QueryParam("types") String types);

    /**
     * Every filter is a raw string that defaults to empty; offset defaults to 0 and limit to -1
     * when omitted.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    List<SimMachineFullUserDto> getMachines(
                                           @DefaultValue("") @QueryParam("appIds") String appIds,
                                           @DefaultValue("") @QueryParam("tierIds") String tierIds,
                                           @DefaultValue("") @QueryParam("nodeIds") String nodeIds,
                                           @DefaultValue("") @QueryParam("format") String format,
                                           @DefaultValue("") @QueryParam("tags") String tags,
                                           @DefaultValue("") @QueryParam("types") String types,
                                           @DefaultValue("0") @QueryParam("offset") int offset,
                                           @DefaultValue("-1") @QueryParam("limit") int limit
    );

    /**
     * Bound to a POST on the base path itself, so only the HTTP method tells it apart from the GET
     * listing.
     */
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    @Deprecated
    SimMachineIdsResponseDto getMachineIds(SimMachineIdsRequestDto idsRequestDto);

    @POST
    @Path("/keys")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    SimMachineKeysResponseDto getMachineKeys(SimMachineIdsRequestDto idsRequestDto);

    /**
     * Returns records in a map rather than a list, unlike the GET listing.
     */
    @POST
    @Path("/bulk")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes(MediaType.APPLICATION_JSON)
    SimMachinesResponseDto getBulkMachines(SimMachinesRequestDto idsRequestDto);

    @GET
    @Path("/{id}/apmCorrelation")
    @Produces({MediaType.APPLICATION_JSON})
    Set<AppTierNodeIdTuple> getAppTierNodeIdsForSimMachine(@PathParam("id") long id);

    /**
     * Both ID lists arrive as raw strings that default to empty, and the outcome comes back as a
     * status DTO.
     */
    @DELETE
    @Path("/deleteMachines")
    @Produces({MediaType.APPLICATION_JSON})
    SimDeleteMachineStatusDto deleteMachines (@DefaultValue("") @QueryParam("ids") String ids,
            @DefaultValue("") @QueryParam("instanceIds") String instanceIds);

    @GET
    @Path("/{id}/machineInstanceId")
    @Produces({MediaType.APPLICATION_JSON})
    long getMachineInstanceIdForSimMachineId(@PathParam("id") long id);

    /**
     * The path ID binds to a parameter named machineInstanceId; no body or response type is
     * declared.
     */
    @POST
    @Path("/{id}/restart")
    void addRestartRequestForMachine(@PathParam("id") long machineInstanceId);

    /**
     * Returns Guava's Optional, so the value can be absent when no queue exists for the account.
     */
    @GET
    @Path("/remaining/account/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    Optional<Queue<Long>> getRemainingRestartQueueByAccount(@PathParam("id") long acctId);

    @GET
    @Path("/completed/account/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    Optional<List<Long>> getCompletedMachinesListByAccount(@PathParam("id") long acctId);

    /**
     * The batch value arrives as a raw string that defaults to empty; failures surface as
     * ServerException.
     */
    @POST
    @Path("/restart/account/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    long addBatchRestartRequestForAllMachinesByAccount(@PathParam("id") long acctId, @DefaultValue("")
        @QueryParam("batch") @NonNull String batch)
        throws ServerException;

    /**
     * Returns a boolean and declares no request body.
     */
    @POST
    @Path("/removeRestart/account/{id}")
    @Produces({MediaType.APPLICATION_JSON})
    boolean removeRestartRequestForAllMachinesByAccount(@PathParam("id") long acctId);
    
    /**
     * Takes no account ID, so one call acts across all accounts; nothing is returned and no media
     * type is declared.
     */
    @POST
    @Path("/restart/immediate")
    void immediateRestartOneBatchForAllAccounts();
}
