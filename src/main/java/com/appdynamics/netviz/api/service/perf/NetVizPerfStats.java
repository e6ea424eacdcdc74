package com.appdynamics.netviz.api.service.perf;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * JAX-RS root path. The two GET endpoints below resolve to testperf/stats and
 * testperf/entitycount, and each returns a JSON map of names to counts.
 */
@Path("testperf")
public interface NetVizPerfStats {

    /**
     * reporting all evaluation metrics from all calculators in a map.
     */
    @GET
    @Produces("application/json")
    @Path("/stats")
    Map<String, Long> getNetVizPerfStats() throws ServerException;


    /**
     * reporting all entity counting from all services.
     */
    @GET
    @Produces("application/json")
    @Path("/entitycount")
    Map<String, Long> getEntityCount() throws ServerException;
}
