/*
 * Declares one GET endpoint at metrics/apmlink that returns network metrics for the link between a
 * source and a destination APM entity. Each entity is named by an id and a type string, and the
 * metrics cover a time range.
 */
package com.appdynamics.netviz.api.service.apm;

import com.appdynamics.netviz.api.dto.metrics.apm.NetVizApmLinkMetrics;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("metrics/apmlink")
@Produces(MediaType.APPLICATION_JSON)
public interface ApmLinkMetricsResource {
    /**
     * When absent, includeRollup is true, includeTimeSeries is false, baselineId is the string
     * "-1", metricNames is the empty string and maxDataPointsPerMetric is 1. A
     * maxDataPointsPerMetric that is not an integer makes JAX-RS reject the request.
     */
    @GET
    public NetVizApmLinkMetrics getMetrics(@QueryParam("sourceId") Long sourceId,
                                            @QueryParam("sourceType") String sourceType,
                                            @QueryParam("destinationId") Long destinationId,
                                            @QueryParam("destinationType") String destinationType,
                                            @QueryParam("timeRange") String timeRange,
                                            @DefaultValue("true") @QueryParam("includeRollup") boolean includeRollup,
                                            @DefaultValue("false") @QueryParam("includeTimeSeries") boolean includeTimeSeries,
                                            @DefaultValue("-1") @QueryParam("baselineId") String baselineId,
                                            @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                            @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") int maxDataPointsPerMetric) throws ServerException;
}
