/*
 * Declares the JAX-RS REST endpoints under the errors path that feed error views: application and
 * error diagnostic data, error breakdowns, summaries and chart data for an entity, performance
 * summaries, stack traces, HTTP error events and event details. All but one are GET with query or
 * path parameters and return JSON; time ranges arrive as a raw string in the time-range parameter.
 * Every method may throw ServerException.
 */
package com.appdynamics.ui.api.apm.errors;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ErrorPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ADThrowable;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("errors")
public interface ErrorsUiService {
    @GET
    @Path("appErrros/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ApplicationDiagnosticData[] getApplicationErrors(@PathParam("applicationId") long applicationId) throws ServerException ;

    /**
     * The btId query value binds to the parameter named subject; when a primitive long query
     * parameter is missing, JAX-RS supplies 0.
     */
    @GET
    @Path("breakdown")
    @Produces(MediaType.APPLICATION_JSON)
    public ErrorADDStats[] getErrorBreakdown(@QueryParam("tierId") long tierId, @QueryParam("time-range") String tr, @QueryParam("btId") long subject) throws ServerException;

    /**
     * Takes the same four inputs as getErrorChartData but returns ErrorSummary, the
     * series-plus-single-value form, rather than chart data with totals.
     */
    @GET
    @Path("summary")
    @Produces(MediaType.APPLICATION_JSON)
    public ErrorSummary getErrorSummary(@QueryParam("applicationId") long applicationId, @QueryParam("entityType") EntityType type, @QueryParam("entityId") long entityId, @QueryParam("time-range") String tr) throws ServerException;

    @GET
    @Path("metricdata")
    @Produces(MediaType.APPLICATION_JSON)
    public MetricData getErrorDetailsMetricData(@QueryParam("appId") long applicationId, @QueryParam("errorId") long errorId, @QueryParam("time-range") String tr) throws ServerException;

    /**
     * The last boolean query flag defaults to false when the request omits it.
     */
    @GET
    @Path("performancesummary")
    @Produces(MediaType.APPLICATION_JSON)
    public ErrorPerformanceSummary[] getErrorPerformanceSummaries(@QueryParam("entityType") EntityType type, @QueryParam("entityId") long entityId, @QueryParam("time-range") String tr, @QueryParam("appdynamics-excepted") boolean includeAppdynamicsExceptions) throws ServerException;

    @GET
    @Path("appdiagnosticdata")
    @Produces(MediaType.APPLICATION_JSON)
    public ApplicationDiagnosticData[] getAppDiagnosticsData(@QueryParam("errorId") long errorId) throws ServerException ;

    /**
     * Keyed by the addId query value, not by an error id as the neighbouring methods are.
     */
    @GET
    @Path("stacktraces")
    @Produces(MediaType.APPLICATION_JSON)
    public ADThrowable[] getErrorStackTraces(@QueryParam("addId") long addId) throws ServerException;

    @GET
    @Path("httperror")
    @Produces(MediaType.APPLICATION_JSON)
    public EventSummary[] getHttpErrorData(@QueryParam("errorId") long errorId, @QueryParam("time-range") String tr) throws ServerException;

    /**
     * The only POST here: the unannotated long array is read from the JSON request body, while the
     * time range still comes from the query string.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("eventdetails")
    public EventDetails[] getEventDetailsFromIds(long[] eventIds, @QueryParam("time-range") String tr) throws ServerException;

    @GET
    @Path("chartdata")
    @Produces(MediaType.APPLICATION_JSON)
    public ErrorChartData getErrorChartData(@QueryParam("applicationId") long applicationId, @QueryParam("entityType") EntityType type, @QueryParam("entityId") long entityId, @QueryParam("time-range") String tr) throws ServerException;

    @GET
    @Path("details")
    @Produces(MediaType.APPLICATION_JSON)
    public ErrorDetails getErrorDetails(@QueryParam("appId") long applicationId, @QueryParam("errorId") long errorId, @QueryParam("time-range") String tr) throws ServerException;

}
