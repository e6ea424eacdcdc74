/*
 * Declares JAX-RS endpoints under the memoryLeakDetection path. One GET reads stats for a node
 * named in the URL. Two POSTs take JSON bodies: one queries metric data, the other deletes
 * diagnostic data records by id.
 */
package com.appdynamics.ui.api.apm.memory;

import com.appdynamics.ui.api.apm.dto.MetricQueryData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.MemoryObjectStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@TSCodeGen(exclude = true)
@UiCodeGen
@Path("memoryLeakDetection")
public interface MemoryLeakDetectionUiService {

    /**
     * The node id comes from the URL path segment. The time range is passed through as the raw
     * timeRange query string, and a missing parameter arrives as null.
     */
    @GET
    @Path("getAutoDiscoveredMemoryObjectStats/{nodeId}")
    @Produces(MediaType.APPLICATION_JSON)
    public MemoryObjectStats[] getAutoDiscoveredMemoryObjectStats(@PathParam("nodeId") long nodeId,
                                                                 @QueryParam("timeRange") String timeRangeString) throws ServerException;

    /**
     * The whole query is described by the JSON body rather than by URL parameters, and matching
     * metric data comes back as an array.
     */
    @POST
    @Path("getMetricDataByName")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public MetricData[] getMetricDataByName(MetricQueryData queryData) throws ServerException;

    /**
     * The JSON body is bound to the varargs array of long ids, and the call returns an array of
     * diagnostic data.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Path("deleteApplicationDiagnosticDatas")
    public ApplicationDiagnosticData[] deleteApplicationDiagnosticDatas(long... doIds) throws ServerException;

}
