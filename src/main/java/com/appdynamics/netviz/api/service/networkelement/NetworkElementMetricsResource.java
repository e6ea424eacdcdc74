/*
 * JAX-RS contract for the metrics of one network element, as JSON under metrics/networkelements,
 * either for the element as a whole or broken down into a map. Both GETs take the same options.
 * Unlike the link and flow group metrics resources, they default includeRollup to false and have
 * no baseline or derived metric parameters.
 */
package com.appdynamics.netviz.api.service.networkelement;

import com.appdynamics.netviz.api.dto.metrics.networkelement.NetworkElementMetrics;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("metrics/networkelements")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface NetworkElementMetricsResource {

    /**
     * metricNames has no default, so it arrives as null when omitted rather than as an empty
     * string. maxDataPointsPerMetric defaults to 1, and includeTimeSeries to false.
     */
    @GET
    @Path("/{id}")
    NetworkElementMetrics getMetrics(@PathParam("id") Long id, @QueryParam("timeRange") final String timeRange,
                                     @DefaultValue("false") @QueryParam("includeRollup") final boolean includeRollup,
                                     @DefaultValue("false") @QueryParam("includeTimeSeries") final boolean includeTimeSeries,
                                     @QueryParam("metricNames") final String metricNames,
                                     @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") final int maxDataPointsPerMetric) throws ServerException;

    /**
     * Returns a JSON object whose string keys each map to one NetworkElementMetrics, and an empty
     * map serializes as {}.
     */
    @GET
    @Path("/{id}/nodemetrics")
    Map<String, NetworkElementMetrics> getNodeMetricsByNetworkElementId(@PathParam("id") Long id,
                                                                        @QueryParam("timeRange") final String timeRange,
                                                                        @DefaultValue("false") @QueryParam("includeRollup") final boolean includeRollup,
                                                                        @DefaultValue("false") @QueryParam("includeTimeSeries") final boolean includeTimeSeries,
                                                                        @QueryParam("metricNames") final String metricNames,
                                                                        @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") final int maxDataPointsPerMetric) throws ServerException;
}
