/*
 * Declares a JAX-RS resource under the path applicationUiService with two GET endpoints that
 * return application data as JSON, each of which may throw ServerException.
 */
package com.appdynamics.ui.common.api.application;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("applicationUiService")
public interface ApplicationUiServiceCommon {
    
    /**
     * Resolves to applicationUiService/applications/apm and returns a JSON array of Application
     * objects.
     */
    @GET
    @Path("applications/apm")
    @Produces(MediaType.APPLICATION_JSON)
    public Application[] getApmApplications() throws ServerException;

    /**
     * Resolves to applicationUiService/applications/all and returns one AllApplications object
     * rather than an array.
     */
    @GET
    @Path("applications/all")
    @Produces(MediaType.APPLICATION_JSON)
    public AllApplications getApplicationsAllTypes() throws ServerException;
    
}
