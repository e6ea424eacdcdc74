/*
 * Declares a JAX-RS GET resource at /v2/user/metricconfigmap/machines/{machineId} that returns the
 * metric ids for one machine as a JSON set.
 */
package com.appdynamics.sim.controller.rest.metrics;

import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path(SimMetricConfigMapService.PATH)
public interface SimMetricConfigMapService {
    static final String PATH = "/v2/user/metricconfigmap";
    static final String MACHINE_PATH = "/machines/{machineId}";

    /**
     * Get the metric ids for the specified machine id
     */
    @GET
    @Path(MACHINE_PATH)
    @Produces("application/json")
    Set<Long> getMetricIdsForMachine(@PathParam("machineId") long simMachineId);
}
