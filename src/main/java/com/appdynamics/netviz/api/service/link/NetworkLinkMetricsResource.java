/*
 * JAX-RS contract serving network link metrics, and the metrics of flow groups on links, as JSON
 * under metrics/networklinks. All four GETs share the same block of optional query parameters with
 * the same defaults, so they behave alike when a caller leaves options out, and a change to one
 * block has to be mirrored in the others to keep them consistent. In every method timeRange lacks
 * a default, and so does ids on the list call; both arrive as null when omitted.
 */
package com.appdynamics.netviz.api.service.link;

import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.netviz.api.dto.metrics.link.NetworkLinkMetrics;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("metrics/networklinks")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface NetworkLinkMetricsResource {

    /**
     * apmEntityId defaults to "-1", which is converted to a Long, so omitting it yields -1 rather
     * than the null it gives in the flow group metrics resource. apmEntityType becomes an empty
     * string. includeRollup is true and includeTimeSeries is false when omitted.
     */
    @GET
    List<NetworkLinkMetrics> getMetrics(@QueryParam("ids") String ids, @QueryParam("timeRange") final String timeRange,
                                        @DefaultValue("-1") @QueryParam("apmEntityId") final Long apmEntityId,
                                        @DefaultValue("") @QueryParam("apmEntityType") final String apmEntityType,
                                        @DefaultValue("true") @QueryParam("includeRollup") final boolean includeRollup,
                                        @DefaultValue("false") @QueryParam("includeTimeSeries") final boolean includeTimeSeries,
                                        @DefaultValue("-1") @QueryParam("baselineId") final String baselineId,
                                        @DefaultValue("") @QueryParam("metricNames") final String metricNames,
                                        @DefaultValue("") @QueryParam("derivedMetricNames") final String derivedMetricNames,
                                        @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") final int maxDataPointsPerMetric) throws ServerException;

    /**
     * Takes the same options as getMetrics but for one link chosen by the path segment, and
     * returns a single object. A non-numeric segment fails Long conversion before the method runs.
     */
    @GET
    @Path("/{id}")
    public NetworkLinkMetrics getMetricsById(@PathParam("id") Long id, @QueryParam("timeRange") final String timeRange,
                                             @DefaultValue("-1") @QueryParam("apmEntityId") final Long apmEntityId,
                                             @DefaultValue("") @QueryParam("apmEntityType") final String apmEntityType,
                                             @DefaultValue("true") @QueryParam("includeRollup") final boolean includeRollup,
                                             @DefaultValue("false") @QueryParam("includeTimeSeries") final boolean includeTimeSeries,
                                             @DefaultValue("-1") @QueryParam("baselineId") final String baselineId,
                                             @DefaultValue("") @QueryParam("metricNames") final String metricNames,
                                             @DefaultValue("") @QueryParam("derivedMetricNames") final String derivedMetricNames,
                                             @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") final int maxDataPointsPerMetric)
        throws ServerException;

    /**
     * Flow group metrics scoped to one link. flowGroupIds is an optional raw string that is empty
     * when omitted, and the remaining options keep the defaults of getMetrics, for example
     * maxDataPointsPerMetric of 1.
     */
    @GET
    @Path("/{id}/flowgroups")
    List<FlowGroupMetrics> getFlowGroupMetricsByLinkId(@PathParam("id") Long id, @QueryParam("timeRange") final String timeRange,
                                                       @DefaultValue("") @QueryParam("flowGroupIds") final String flowGroupIds,
                                                       @DefaultValue("-1") @QueryParam("apmEntityId") final Long apmEntityId,
                                                       @DefaultValue("") @QueryParam("apmEntityType") final String apmEntityType,
                                                       @DefaultValue("true") @QueryParam("includeRollup") final boolean includeRollup,
                                                       @DefaultValue("false") @QueryParam("includeTimeSeries") final boolean includeTimeSeries,
                                                       @DefaultValue("-1") @QueryParam("baselineId") final String baselineId,
                                                       @DefaultValue("") @QueryParam("metricNames") final String metricNames,
                                                       @DefaultValue("") @QueryParam("derivedMetricNames") final String derivedMetricNames,
                                                       @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") final int maxDataPointsPerMetric)
        throws ServerException;

    /**
     * The literal /flowgroupids segment is more specific than the /{id} template, so JAX-RS routes
     * metrics/networklinks/flowgroupids here rather than treating flowgroupids as a link id. The
     * ids come from the flowGroupIds query parameter, not from any link.
     */
    @GET
    @Path("/flowgroupids")
    List<FlowGroupMetrics> getFlowGroupMetricsByIds(@DefaultValue("") @QueryParam("flowGroupIds") final String flowGroupIds,
                                                    @QueryParam("timeRange") final String timeRange,
                                                    @DefaultValue("-1") @QueryParam("apmEntityId") final Long apmEntityId,
                                                    @DefaultValue("") @QueryParam("apmEntityType") final String apmEntityType,
                                                    @DefaultValue("true") @QueryParam("includeRollup") final boolean includeRollup,
                                                    @DefaultValue("false") @QueryParam("includeTimeSeries") final boolean includeTimeSeries,
                                                    @DefaultValue("-1") @QueryParam("baselineId") final String baselineId,
                                                    @DefaultValue("") @QueryParam("metricNames") final String metricNames,
                                                    @DefaultValue("") @QueryParam("derivedMetricNames") final String derivedMetricNames,
                                                    @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") final int maxDataPointsPerMetric)
        throws ServerException;

}
