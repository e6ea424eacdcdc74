/*
 * Declares a write-only JAX-RS resource under /dbmon/measurement with one POST route per
 * measurement type, each taking a JSON collection of that type.
 */
package com.appdynamics.dbmon.api;

import com.appdynamics.dbmon.api.dtos.BlockStateMeasurement;
import com.appdynamics.dbmon.api.dtos.BucketStatMeasurement;
import com.appdynamics.dbmon.api.dtos.QueryStatMeasurement;
import com.appdynamics.dbmon.api.dtos.SnapshotQueryMeasurement;
import com.appdynamics.dbmon.api.dtos.WaitTimeMeasurement;

import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Path("/dbmon/measurement")
public interface MeasurementStore {

    /**
     * A void method has no response body, so JAX-RS answers a successful call with 204 No Content;
     * the same holds for every route here.
     */
    @POST
    @Path("query-stats")
    void writeQueryStats(Collection<QueryStatMeasurement> measurements);

    @POST
    @Path("wait-time")
    void writeWaitTime(Collection<WaitTimeMeasurement> measurements);

    @POST
    @Path("block-state")
    void writeBlockState(Collection<BlockStateMeasurement> measurements);

    @POST
    @Path("snapshot-queries")
    void writeSnapshotQuery(Collection<SnapshotQueryMeasurement> measurements);

    @POST
    @Path("bucket-stats")
    void writeBucketStats(Collection<BucketStatMeasurement> measurements);

}
