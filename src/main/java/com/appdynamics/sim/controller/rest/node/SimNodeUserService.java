/*
 * Declares the JAX-RS contract for node lookups under PATH. Both GET operations take the node id
 * from the path segment named by NODE_ID_PARAM and answer in JSON; one returns the node itself and
 * the other returns the Docker host and container map.
 */
package com.appdynamics.sim.controller.rest.node;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path(SimNodeUserService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface SimNodeUserService {
    /**
     * The path templates and the PathParam bindings both use this constant, so renaming it keeps
     * them in step.
     */
    String NODE_ID_PARAM = "nodeId";
    String PATH = "/v2/user/nodes";

    @GET
    @Path("{" + NODE_ID_PARAM + "}")
    @Produces({MediaType.APPLICATION_JSON})
    ApplicationComponentNode getApplicationComponentNodeById(@PathParam(NODE_ID_PARAM) long nodeId);

    /**
     * This template resolves under PATH like the one above it, because JAX-RS treats a leading
     * slash on a method path as optional.
     */
    @GET
    @Path("/{" + NODE_ID_PARAM + "}/docker/info")
    @Produces({MediaType.APPLICATION_JSON})
    SimNodeDataUserDto getDockerInfoForNode(@PathParam(NODE_ID_PARAM) long nodeId);
}
