/*
 * Declares two JAX-RS GET lookups under /v2/user/clusters, each returning one cluster's details as
 * JSON, found by cluster id or by machine instance id.
 */
package com.appdynamics.sim.controller.rest.cluster;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path(ClusterUserService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface ClusterUserService {

    String PATH = "/v2/user/clusters";

    /**
     * The literal instance segment makes JAX-RS match /instance/{id} before the bare /{id}
     * template.
     */
    @GET
    @Path("/instance/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    ClusterFullUserDto getClusterFromMachineInstanceId(@PathParam("id") long instanceId);

    @GET
    @Path("/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    ClusterFullUserDto getCluster(@PathParam("id") long clusterId);
}
