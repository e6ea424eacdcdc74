/*
 * JAX-RS contract that serves flow group metrics as JSON from a single GET on metrics/flowgroups.
 * Every filter and option is a query parameter. The JAX-RS runtime fills in the declared defaults
 * before the method runs, so an implementation sees concrete values for omitted options.
 */
package com.appdynamics.netviz.api.service.flowgroup;

import com.appdynamics.netviz.api.dto.metrics.flowgroup.FlowGroupMetrics;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

// ui code gen annotation
@UiCodeGen
// jaxrs annotation
@Path("metrics/flowgroups")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface FlowGroupMetricsResource {

    @GET
    List<FlowGroupMetrics> getMetrics(@QueryParam("apmEntityId") final Long apmEntityId,
                                      @QueryParam("apmEntityType") final String apmEntityType,
                                      @QueryParam("timeRange") final String timeRange, @DefaultValue("")
                                      @QueryParam("ids") final String ids,
                                      @DefaultValue(value = "UNMAPPED") @QueryParam("flowgroupType") String flowgroupType,
                                      @DefaultValue("true") @QueryParam("includeRollup") final boolean includeRollup,
                                      @DefaultValue("false") @QueryParam("includeTimeSeries") final boolean includeTimeSeries,
                                      @DefaultValue("-1") @QueryParam("baselineId") final String baselineId,
                                      @DefaultValue("") @QueryParam("metricNames") String metricNames,
                                      @DefaultValue("") @QueryParam("derivedMetricNames") String derivedMetricNames,
                                      @DefaultValue("1") @QueryParam("maxDataPointsPerMetric") final int maxDataPointsPerMetric) throws ServerException;
}
