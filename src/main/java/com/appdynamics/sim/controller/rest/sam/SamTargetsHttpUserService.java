/*
 * Declares the JAX-RS create, read, update and delete contract for HTTP SAM targets under one base
 * path. Listing returns the minimal DTO for each target. Reading or registering one target returns
 * the full DTO. Register and update take the same input DTO as a JSON body, while read, update and
 * delete address a target by the numeric id path segment.
 */
package com.appdynamics.sim.controller.rest.sam;

import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path(SamTargetsHttpUserService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface SamTargetsHttpUserService {
    String PATH = "/v2/user/sam/targets/http";


    /**
     * Served at the collection root, with no id segment, and returns the summary form of each
     * target rather than the full form.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    List<SamTargetHttpMinimalDto> getSamTargets();

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/{id}")
    SamTargetHttpFullDto getSamTarget(@PathParam("id") long id);

    /**
     * Posts the input DTO to the collection root and answers with the full DTO of the registered
     * target.
     */
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    SamTargetHttpFullDto registerSamTarget(SamTargetHttpInputDto samTargetHttpInputDto);

    /**
     * Replaces the target named by the path id with the JSON body and returns no entity.
     */
    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Path("/{id}")
    void updateSamTarget(@PathParam("id") long id, SamTargetHttpInputDto samTargetHttpInputDto);

    /**
     * Removes the target named by the path id and returns no entity.
     */
    @DELETE
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/{id}")
    void deleteSamTarget(@PathParam("id") long id);
}
