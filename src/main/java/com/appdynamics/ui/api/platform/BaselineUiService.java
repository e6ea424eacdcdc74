/*
 * Declares JAX-RS endpoints under "baselines" for reading and changing the MetricBaseline records
 * of an application. Each method returns JSON and may throw ServerException.
 */
package com.appdynamics.ui.api.platform;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("baselines")
public interface BaselineUiService {

    /**
     * Takes the application id from the URL path segment and returns every baseline as a JSON
     * array. getDefaultBaseline binds the same segment but returns a single object.
     */
    @GET
    @Path("getAllBaselines/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MetricBaseline[] getAllBaselines(@PathParam("applicationId") long applicationId) throws ServerException;

    @GET
    @Path("getDefaultBaseline/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MetricBaseline getDefaultBaseline(@PathParam("applicationId") long applicationId) throws ServerException;

    @POST
    @Path("createBaseline")
    @Produces(MediaType.APPLICATION_JSON)
    public MetricBaseline createBaseline(MetricBaseline baseline) throws ServerException;

    @POST
    @Path("updateBaseline")
    @Produces(MediaType.APPLICATION_JSON)
    public MetricBaseline updateBaseline(MetricBaseline baseline) throws ServerException;

    @POST
    @Path("deleteBaseline")
    public void deleteBaseline(long baselineId) throws ServerException;

    @POST
    @Path("markMetricBaselineAsDefault")
    @Produces(MediaType.APPLICATION_JSON)
    public MetricBaseline markMetricBaselineAsDefault(long baselineId) throws ServerException;
}
