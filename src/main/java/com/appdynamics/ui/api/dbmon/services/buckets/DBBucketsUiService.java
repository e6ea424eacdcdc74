/*
 * Declares a read-only JAX-RS resource under the path "buckets" that returns bucket statistics for
 * one database or cluster over a named time range, either as overall stats or as report data for a
 * single bucket.
 */
package com.appdynamics.ui.api.dbmon.services.buckets;

import com.appdynamics.ui.api.dbmon.dto.DBBucketStatReportData;
import com.appdynamics.ui.api.dbmon.dto.DBBucketStatsData;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@UiCodeGen
@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@Path("buckets")
public interface DBBucketsUiService {

    /**
     * The query parameter is named timeRange but binds to timeRangeName, and an absent dbId or
     * isCluster arrives as 0 or false because neither has a default.
     */
    @GET @Path("stats")
    @Produces("application/json")
    public DBBucketStatsData getBucketStats(@QueryParam("dbId") long dbId, @QueryParam("isCluster") boolean isCluster, @QueryParam("timeRange") String timeRangeName) throws ServerException;

    @GET @Path("statsReportData")
    @Produces("application/json")
    public DBBucketStatReportData getbucketStatsReportData(@QueryParam("dbId") long dbId, @QueryParam("isCluster") boolean isCluster, @QueryParam("timeRange") String timeRangeName,@QueryParam("bucketId") long bucketId)throws ServerException;
}
