/*
 * Declares a read-only JSON web API under apmentity/metrics that returns metrics for a single APM
 * entity, or, through the one flat endpoint, for several. Each call is independent, with no shared
 * state and no required call order. Every path-addressed method reads the entity from the
 * apmEntityType and apmEntityId path segments and takes its filters as query parameters. Any query
 * parameter that is omitted gets its @DefaultValue from the JAX-RS runtime. Results come back as
 * one NetVizApmEntityMetrics, a map keyed by Long, or a list of FlowGroupMetrics, and every method
 * declares ServerException.
 */
package com.appdynamics.netviz.api.service.apm;

import com.appdynamics.netviz.api.dto.metrics.apm.NetVizApmEntityMetrics;
import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.netviz.api.dto.metrics.link.NetworkLinkMetrics;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * All endpoints share the same defaults: rollup on, time series off, baselineId "-1", empty
 * metricNames, one data point per metric. Keep them in step when adding or changing an endpoint.
 */
@UiCodeGen
@Path("apmentity/metrics")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface ApmEntityMetricsResource {
    /**
     * entityIds is a single raw string covering many entities, unlike the path-addressed variants
     * below, and the result is a map keyed by Long. This form has no derivedMetricNames parameter.
     */
    @GET
    @Path("flowmetrics")
    public Map<Long, NetVizApmEntityMetrics> getFlowMetrics(@QueryParam("entityIds") String entityIds,
                                @QueryParam("entityType") String entityType,
                                @QueryParam("timeRange") String timeRange,
                                @DefaultValue("true") @QueryParam("includeRollup") boolean includeRollup,
                                @DefaultValue("false") @QueryParam("includeTimeSeries") boolean includeTimeSeries,
                                @DefaultValue("-1") @QueryParam("baselineId") String baselineId,
                                @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    /**
     * This is the only endpoint here that accepts derivedMetricNames; it defaults to an empty
     * string.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/flowmetrics")
    public NetVizApmEntityMetrics getFlowMetricsById(@PathParam("apmEntityId") Long apmEntityId,
                                          @PathParam("apmEntityType") String apmEntityType,
                                          @QueryParam("timeRange") String timeRange,
                                          @DefaultValue("true") @QueryParam("includeRollup") boolean includeRollup,
                                          @DefaultValue("false") @QueryParam("includeTimeSeries") boolean includeTimeSeries,
                                          @DefaultValue("-1") @QueryParam("baselineId") String baselineId,
                                          @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                          @DefaultValue("") @QueryParam("derivedMetricNames") String derivedMetricNames,
                                          @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    /**
     * Takes the same parameters as getFlowMetricsById except derivedMetricNames, and returns host
     * metrics for the entity named in the path. timeRange has no default, so a request without it
     * passes null. apmEntityId is converted to Long by the runtime, so a non-numeric segment is
     * rejected before the method is called. For example, GET
     * apmentity/metrics/{type}/42/hostmetrics with only timeRange set arrives as apmEntityId 42,
     * includeRollup true, includeTimeSeries false, baselineId "-1", metricNames "" and
     * maxDataPointsPerMetric 1.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/hostmetrics")
    public NetVizApmEntityMetrics getHostMetricsById(@PathParam("apmEntityId") Long apmEntityId,
                                                    @PathParam("apmEntityType") String apmEntityType,
                                                    @QueryParam("timeRange") String timeRange,
                                                    @DefaultValue("true") @QueryParam("includeRollup") boolean includeRollup,
                                                    @DefaultValue("false") @QueryParam("includeTimeSeries") boolean includeTimeSeries,
                                                    @DefaultValue("-1") @QueryParam("baselineId") String baselineId,
                                                    @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                                    @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    /**
     * Callers can move to getNetworkLinkMetricsByNetworkLinkIds, which takes the same parameters
     * plus networkLinkIds.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/networklinkmetrics")
    @Deprecated
    public Map<Long, NetworkLinkMetrics> getNetworkLinkMetricsById(@PathParam("apmEntityId") Long apmEntityId,
                                                         @PathParam("apmEntityType") String apmEntityType,
                                                         @QueryParam("timeRange") String timeRange,
                                                         @DefaultValue("true") @QueryParam("includeRollup") boolean includeRollup,
                                                         @DefaultValue("false") @QueryParam("includeTimeSeries") boolean includeTimeSeries,
                                                         @DefaultValue("-1") @QueryParam("baselineId") String baselineId,
                                                         @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                                         @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    /**
     * networkLinkIds is a raw string defaulting to empty, separate from the comma-free metricNames
     * string; both are parsed by the implementation.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/networklinkmetricsbynetworklinkids")
    public Map<Long, NetworkLinkMetrics> getNetworkLinkMetricsByNetworkLinkIds(@PathParam("apmEntityId") Long apmEntityId,
                                                                   @PathParam("apmEntityType") String apmEntityType,
                                                                   @QueryParam("timeRange") String timeRange,
                                                                   @DefaultValue("true") @QueryParam("includeRollup") boolean includeRollup,
                                                                   @DefaultValue("false") @QueryParam("includeTimeSeries") boolean includeTimeSeries,
                                                                   @DefaultValue("-1") @QueryParam("baselineId") String baselineId,
                                                                   @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                                                   @DefaultValue("") @QueryParam("networkLinkIds") String networkLinkIds,
                                                                   @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    /**
     * Unlike the other endpoints in this resource, this one takes no baselineId.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/apmmetrics")
    public NetVizApmEntityMetrics getApmMetricsById(@PathParam("apmEntityId") Long apmEntityId,
                                         @PathParam("apmEntityType") String apmEntityType,
                                         @QueryParam("timeRange") String timeRange,
                                         @DefaultValue("true") @QueryParam("includeRollup") boolean includeRollup,
                                         @DefaultValue("false") @QueryParam("includeTimeSeries") boolean includeTimeSeries,
                                         @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                         @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;

    /**
     * flowgroupType defaults to UNMAPPED and flowgroupids to an empty string, matching
     * ApmEntityResource.getFlowGroupsById. Change both together so metrics and group lists select
     * the same groups.
     */
    @GET
    @Path("/{apmEntityType}/{apmEntityId}/flowgroupmetrics")
    public List<FlowGroupMetrics> getFlowGroupMetricsById(@PathParam("apmEntityId") Long apmEntityId,
                                                                    @PathParam("apmEntityType") String apmEntityType,
                                                                    @QueryParam("timeRange") String timeRange,
                                                                    @DefaultValue("") @QueryParam("flowgroupids") String flowgroupids,
                                                                    @DefaultValue("UNMAPPED") @QueryParam("flowgroupType") String flowgroupType,
                                                                    @DefaultValue("true") @QueryParam("includeRollup") boolean includeRollup,
                                                                    @DefaultValue("false") @QueryParam("includeTimeSeries") boolean includeTimeSeries,
                                                                    @DefaultValue("-1") @QueryParam("baselineId") String baselineId,
                                                                    @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                                                    @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric
    ) throws ServerException;
}
