/*
 * Declares the metric routes under metric. Three GET browsers return one level of a metric tree
 * for a path. Two POSTs fetch metric or baseline data for a list of metric ids. One POST returns
 * top deviating metrics for a DeviatingMetricsQuery, and one GET looks up a metric id by name.
 * Every route declares ServerException except the name lookup, which declares Exception.
 */
package com.appdynamics.ui.api.platform.metrics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDeviationData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("metric")
@UiCodeGen
public interface MetricUiService {

    /**
     * applicationId is a boxed Long in the path. path is a query parameter that arrives as null
     * when omitted.
     */
    @GET
    @Path("application/{id}/metricbrowser")
    @Produces(MediaType.APPLICATION_JSON)
    AMetricTreeItem[] getMetricTree(@PathParam("id") Long applicationId, @QueryParam("path") String path) throws ServerException;

    @GET
    @Path("application/{id}/jmxmetricbrowser")
    @Produces(MediaType.APPLICATION_JSON)
    AMetricTreeItem[] getJMXMetricTree(@PathParam("id") Long applicationId, @QueryParam("path") String path) throws ServerException;

    /**
     * Not tied to an application: the tree is chosen by the dbServerType and path query strings,
     * each null when absent.
     */
    @GET
    @Path("dbMetricTree")
    @Produces(MediaType.APPLICATION_JSON)
    AMetricTreeItem[] getDBMetrics(@QueryParam("dbServerType") String dbServerType, @QueryParam("path") String path) throws ServerException;

    /**
     * The JSON body is the metric id list; application and time range come as query parameters, the
     * time range as a raw string rather than a TimeRangeSpecifier.
     */
    @POST
    @Path("nodeProblemsMetricData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    MetricData[] getNodeProblemMetricData(final List<Long> metricIdList, @QueryParam("applicationId") long applicationId, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Same body and query parameters as the metric data route, plus baselineId, a primitive long
     * that becomes 0 when omitted.
     */
    @POST
    @Path("nodeProblemsBaselineData")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    MetricData[] getNodeProblemBaselineData(final List<Long> metricIdList, @QueryParam("applicationId") long applicationId, @QueryParam("baselineId") long baselineId, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * The whole query, including its time range and limit, travels in one JSON body rather than
     * being split across body and query string.
     */
    @POST
    @Path("deviatingMetrics")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    MetricDeviationData[] getTopDeviatingMetrics(final DeviatingMetricsQuery query) throws ServerException;

    /**
     * Returns a bare long. Both inputs are query parameters, so a missing applicationId becomes 0
     * and a missing metricName is null.
     */
    @GET
    @Path("getMetricId")
    @Produces(MediaType.APPLICATION_JSON)
    long getMetricIdByName(@QueryParam("applicationId") final long applicationId, @QueryParam("metricName") final String metricName) throws Exception;

}
