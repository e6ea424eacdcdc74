/*
 * Declares the JAX-RS endpoints under resourceViolationsUiService for resource timing violations.
 * Three GET reads take the application id from the path and return violations, metadata, or the
 * config for one entity kind. Two POST calls take an EUMRTAConfigDataQuery as JSON to save or
 * reset that config, and every call may throw ServerException.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("resourceViolationsUiService")
public interface ResourceViolationsUiService {

    @Path("getResourceTimingViolations/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    Violation[] getResourceTimingViolations(@PathParam("applicationId") long applicationId) throws ServerException;

    @Path("getResourceTimingViolationsMetadata/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    ViolationsMetadata getResourceTimingViolationsMetadata(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * affectedEntityType arrives as a plain path string, not as the AffectedEntityType enum, so
     * the declaration alone does not limit it to the enum's names.
     */
    @Path("getResourceTimingViolationConfig/{applicationId}/{affectedEntityType}")
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    ViolationConfig getResourceTimingViolationConfig(@PathParam("applicationId") long applicationId,
                                                     @PathParam("affectedEntityType") String affectedEntityType)
            throws ServerException;


    /**
     * Consumes JSON but declares no produced type and returns nothing, so a client gets no body
     * back.
     */
    @Path("saveResourceTimingViolationConfig")
    @Consumes(MediaType.APPLICATION_JSON)
    @POST
    void saveResourceTimingViolationConfig(EUMRTAConfigDataQuery eumrtaConfigDataQuery) throws ServerException;

    /**
     * Unlike save, reset produces JSON and returns a ViolationConfig to the caller.
     */
    @Path("resetResourceTimingViolationConfig")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @POST
    ViolationConfig resetResourceTimingViolationConfig(EUMRTAConfigDataQuery eumrtaConfigDataQuery) throws ServerException;
}
