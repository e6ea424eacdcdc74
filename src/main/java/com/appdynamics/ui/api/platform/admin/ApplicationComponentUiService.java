/*
 * Provides two JSON endpoints under "applicationComponentUiService" that return
 * ApplicationComponent arrays. One returns all components for an application id in the path; the
 * other returns those matching given ids.
 */
package com.appdynamics.ui.api.platform.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("applicationComponentUiService")
public interface ApplicationComponentUiService {

    @Path("applicationComponents/{applicationId}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public ApplicationComponent[] getAllApplicationComponents(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * Reads the component ids from the POST body rather than from the URL.
     */
    @Path("applicationComponentsByIds")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public ApplicationComponent[] getApplicationComponentsByIds(long[] componentIds) throws ServerException;

}
