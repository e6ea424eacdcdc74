/*
 * Exposes one JAX-RS GET endpoint, /v2/user/applications/{applicationId}/nodehostinfo, which
 * returns an application's node-to-host pairs as JSON.
 */
package com.appdynamics.sim.controller.rest.applications;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path(ApmNodeHostInfoService.PATH)
public interface ApmNodeHostInfoService {
    String APPLICATION_ID_PARAM = "applicationId";
    String PATH = "/v2/user/applications";

    @GET
    @Path("{" + APPLICATION_ID_PARAM + "}/nodehostinfo")
    @Produces(MediaType.APPLICATION_JSON)
    List<ApmNodeHostInfoDto> getSimHostMachinesByAppId(@PathParam(APPLICATION_ID_PARAM) long applicationId) throws ServerException;
}
