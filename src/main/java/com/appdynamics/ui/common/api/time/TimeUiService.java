/*
 * Exposes a JAX-RS GET endpoint at time/controllerTime that returns the controller's time as a
 * String, with an optional format query parameter.
 */
package com.appdynamics.ui.common.api.time;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("time")
public interface TimeUiService
{
    /**
     * When the request omits format, JAX-RS passes null for that argument.
     */
    @GET
    @Path("controllerTime")
    @Produces(MediaType.APPLICATION_JSON)
    public String getControllerTime(@QueryParam("format") String format) throws ServerException;
}
