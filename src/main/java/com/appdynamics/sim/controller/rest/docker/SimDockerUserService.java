/*
 * Declares read-only JAX-RS endpoints nested under one machine. The simMachineId template in the
 * class path binds to each method's machineId argument. Three GETs return, as JSON, that machine's
 * Docker containers as full machine DTOs, how many containers there are, and their tags grouped by
 * key.
 */
package com.appdynamics.sim.controller.rest.docker;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path(SimDockerUserService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface SimDockerUserService {

    String MACHINE_ID_PARAM = "simMachineId";
    String MACHINE_TAGS_PARAM = "tags";
    String CONTAINERS = "/containers";
    /**
     * These two paths have no leading slash, unlike CONTAINERS. JAX-RS ignores a leading slash on
     * a method path, so all three resolve under PATH.
     */
    String CONTAINERS_COUNT = "containers/count";
    String CONTAINERS_TAGS = "containers/tags";
    /**
     * Resolves to /v2/user/machines/{simMachineId}/docker, where the braces make simMachineId a
     * path template variable.
     */
    String PATH = "/v2/user/machines/{" + MACHINE_ID_PARAM + "}/docker";

    @Path(CONTAINERS)
    @GET
    @Produces(APPLICATION_JSON)
    List<SimMachineFullUserDto> getDockerContainersForMachine(
                                @PathParam(MACHINE_ID_PARAM) long machineId,
                                @DefaultValue("") @QueryParam(MACHINE_TAGS_PARAM) String param);

    @Path(CONTAINERS_COUNT)
    @GET
    @Produces(APPLICATION_JSON)
    long getDockerContainersCountForMachine(@PathParam(MACHINE_ID_PARAM) long machineId);

    @Path(CONTAINERS_TAGS)
    @GET
    @Produces(APPLICATION_JSON)
    Map<String, Collection<String>> getTagsForMachine(@PathParam(MACHINE_ID_PARAM) long machineId);
}
