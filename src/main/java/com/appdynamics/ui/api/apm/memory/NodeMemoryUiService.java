/*
 * Declares one JAX-RS GET endpoint, node-memory/memory-pool-stats/{node_id}, which returns memory
 * pool statistics for a single node as a JSON list.
 */
package com.appdynamics.ui.api.apm.memory;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MemoryPoolStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@TSCodeGen(exclude = true)
@UiCodeGen
@Path("node-memory")
public interface NodeMemoryUiService {

    /**
     * The node_id path segment binds to nodeId. The time_range query parameter is handed over as a
     * raw string, and JAX-RS passes null when it is absent.
     */
    @GET
    @Path("memory-pool-stats/{node_id}")
    @Produces(MediaType.APPLICATION_JSON)
    public List<MemoryPoolStats> getGcMemoryPoolStats(@PathParam("node_id") long nodeId,
                                                      @QueryParam("time_range") String timeRangeString)
            throws ServerException;

}
