/*
 * JAX-RS contract for the endpoint where a cluster agent posts its registration details as JSON
 * and receives response information back as JSON. The Swagger annotations document a 200 reply
 * carrying ClusterAgentResponseInfo and a 404 reply with no body.
 */
package com.appdynamics.cluster.rest.api;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.model.ClusterAgentRequestInfo;
import io.swagger.model.ClusterAgentResponseInfo;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/v2/agent/clusterRegistration")
@Api(description = "the cluster registration API")
public interface ClusterRegistrationApi {
    String PATH = "/v2/agent/clusterRegistration";

    @POST
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @ApiOperation(value = "Sends registration information from the cluster agent to the cluster service", notes = "", tags={ "agent" })
    @ApiResponses(value = {
        @ApiResponse(code = 200, message = "OK", response = ClusterAgentResponseInfo.class),
        @ApiResponse(code = 404, message = "Not Found", response = Void.class) })
    ClusterAgentResponseInfo registration( @Valid ClusterAgentRequestInfo requestInfo);
}
