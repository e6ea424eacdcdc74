/*
 * Declares the JAX-RS endpoints for one machine's processes. GET returns them grouped into class
 * buckets, and DELETE removes processes by class ids and reports whether more remain. The
 * constants name the path and query parameters, so the annotations and the methods stay in step.
 */
package com.appdynamics.sim.processes.ui.rest;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path(SimProcessesService.PATH)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface SimProcessesService {
    String MACHINE_ID = "machineId";
    String CLASS_IDS = "classIds";
    /**
     * Expands to /v2/user/machines/{machineId}/processes, whose template variable the
     * PathParam(MACHINE_ID) arguments bind.
     */
    String PATH = "/v2/user/machines/{" + MACHINE_ID + "}/processes";
    String LIMIT = "limit";
    String SORT_BY = "sortBy";
    String TIME_RANGE = "timeRange";

    /**
     * limit is boxed, so it is null when the query omits it. sortBy is bound from an enum constant
     * name such as CPU_USAGE.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    List<SimProcessBucketDto> getProcesses(@PathParam(MACHINE_ID) long machineId,
                                           @QueryParam(TIME_RANGE) String timeRange,
                                           @QueryParam(LIMIT) Integer limit,
                                           @QueryParam(SORT_BY) SimProcessDtoSortingType sortBy);

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    SimProcessesDeleteStatusDto deleteProcesses(@PathParam(MACHINE_ID) long machineId, @QueryParam(CLASS_IDS) String classIds);
}
