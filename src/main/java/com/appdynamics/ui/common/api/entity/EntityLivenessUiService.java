/*
 * Declares a JAX-RS resource under the path entityLiveness, with one GET endpoint that reports as
 * a JSON boolean whether the entity liveness filter is enabled.
 */
package com.appdynamics.ui.common.api.entity;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("entityLiveness")
public interface EntityLivenessUiService {

    /**
     * Takes no parameters, so its answer depends only on server-side state.
     */
    @GET
    @Path("getEntityLivenessFilterEnabledStatus")
    @Produces(MediaType.APPLICATION_JSON)
    boolean getEntityLivenessFilterEnabledStatus() throws ServerException;
}
