/*
 * Declares the JAX-RS endpoints under allApplications for creating, updating, deleting, importing
 * and reading applications. It also returns a summary of an application's container contents.
 * Every route is POST except applicationById, which uses GET and takes the id as a query
 * parameter.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("allApplications")
public interface AllApplicationsUiService {

    /**
     * The Application arrives in the JSON body, and the application type comes as a separate
     * applicationType query parameter.
     */
    @POST
    @Path("createApplication")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    Application createApplication(
            Application application,
            @QueryParam("applicationType") String applicationType) throws ServerException;

    /**
     * The id to delete is posted as the JSON body, and nothing is returned.
     */
    @POST
    @Path("deleteApplication")
    @Consumes(MediaType.APPLICATION_JSON)
    void deleteApplication(long id) throws ServerException;

    @POST
    @Path("updateApplicationDetails")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    Application updateApplication(Application application) throws ServerException;

    /**
     * Both inputs, token and applicationName, are query parameters; no request body is read, and
     * the method returns a long.
     */
    @POST
    @Path("importUploadedApplication")
    @Produces(MediaType.APPLICATION_JSON)
    long importUploadedApplication(
            @QueryParam("token") String token,
            @QueryParam("applicationName") String applicationName) throws ServerException;

    /**
     * The application id is posted as the JSON body rather than passed as a path or query value.
     */
    @POST
    @Path("getAppContainerData")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    AppContainerData getAppContainerData(long applicationId) throws ServerException;

    @GET
    @Path("applicationById")
    @Produces(MediaType.APPLICATION_JSON)
    Application getApplicationById(@QueryParam("applicationId") long applicationId) throws ServerException;
}
