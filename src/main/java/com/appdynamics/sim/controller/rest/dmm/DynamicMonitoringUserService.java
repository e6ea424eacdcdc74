/*
 * Declares a single JAX-RS endpoint: a PUT of a JSON DynamicMonitoringDto to /v2/user/dmm/machines
 * that changes the mode of the listed machines and returns no body.
 */
package com.appdynamics.sim.controller.rest.dmm;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

@Path(DynamicMonitoringUserService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface DynamicMonitoringUserService {

    final String PATH = "/v2/user/dmm";

    @Path("/machines")
    @PUT
    @Consumes(APPLICATION_JSON)
    void updateMachinesMode(DynamicMonitoringDto dynamicMonitoringDto);
}
