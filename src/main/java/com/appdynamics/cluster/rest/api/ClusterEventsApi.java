/*
 * JAX-RS contract for the endpoint where a cluster agent posts a JSON array of events, with
 * nothing returned to the caller. The Swagger annotations only describe the operation and its 200
 * and 404 responses for generated API documentation.
 */
package com.appdynamics.cluster.rest.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.model.Event;

import java.util.List;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/v2/agent/clusterEvents")
@Api(description = "the cluster events API")
public interface ClusterEventsApi {
    String PATH = "/v2/agent/clusterEvents";

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Passes events from cluster agent to cluster service", notes = "", tags={ "agent" })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "OK", response = Void.class),
        @ApiResponse(code = 404, message = "Not Found", response = Void.class) })
    void events( @Valid List<Event> listOfEvents);
}
