/*
 * Declares the JAX-RS endpoint for tagged metric queries. It takes a POST at PATH followed by
 * QUERY, which gives /v2/user/tagged_metrics/query, reads a TaggedMetricQueryRequestDto from JSON
 * and writes a SimTaggedMetricDataDto back as JSON.
 */
package com.appdynamics.sim.controller.rest.metrics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 *  Controller API for Tagged Metrics data
 */
@Path(TaggedMetricsDataService.PATH)
@TSCodeGen(exclude = true)
@UiCodeGen
public interface TaggedMetricsDataService {

    /**
     * Joined with QUERY to form the full resource path, so changing either one moves the endpoint.
     */
    String PATH = "/v2/user/tagged_metrics";

    String QUERY = "/query";

    @POST
    @Path(QUERY)
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    SimTaggedMetricDataDto queryTagsAggregatedMetric(TaggedMetricQueryRequestDto queryRequest);
}
