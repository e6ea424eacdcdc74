/*
 * Declares one JAX-RS endpoint that accepts a POST of a JSON SimHealthQueryDto at /v2/user/health
 * and answers with a SimHealthDto keyed by machine id. The query is sent in the request body
 * rather than as URL parameters.
 */
package com.appdynamics.sim.controller.rest.health;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path(SimHealthService.PATH)
@UiCodeGen
public interface SimHealthService {
    final String PATH = "/v2/user/health";

    @POST
    @Consumes(APPLICATION_JSON)
    @Produces(APPLICATION_JSON)
    SimHealthDto queryHealth(SimHealthQueryDto query);
}
