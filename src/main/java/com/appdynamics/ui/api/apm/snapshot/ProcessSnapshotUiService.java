/*
 * Declares the JAX-RS endpoints under the processSnapshot path. They list process snapshots, fetch
 * their BT calls and call graph roots, request on-demand collection, and delete or archive
 * snapshots. GET methods take the snapshot GUID and a time range as query parameters, POST methods
 * take a request body, and results are produced as JSON.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotBTCalls;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotRequest;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("processSnapshot")
public interface ProcessSnapshotUiService {

    /**
     * This endpoint and both graph endpoints identify the snapshot by the processSnapshotGUID
     * query parameter, and they receive timeRange as a raw string.
     */
    @Path("getProcessSnapshotBts")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    List<ProcessSnapshotBTCalls> getProcessSnapshotBts(@QueryParam("processSnapshotGUID") String processSnapshotGuid,
                                                       @QueryParam("timeRange") String timeRange) throws Exception;

    @Path("getProcessSnapshots")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    ProcessSnapshotDataListItem[] getProcessSnapshots(ProcessSnapshotFilter procSnapshotFilter) throws Exception;

    @Path("collectOnDemandProcessSnapshotsForNodes")
    @POST
    void collectOnDemandProcessSnapshotsForNodes(ProcessSnapshotRequest procSnapshotRequest) throws Exception;
    
    /**
     * Returns the root call elements as CallElementVO trees, and each tree can be flattened with
     * findNodes.
     */
    @Path("getProcessCallGraphRoot")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    List<CallElementVO> getProcessCallGraphRoot(@QueryParam("processSnapshotGUID") String processSnapshotGuid,
                                                @QueryParam("timeRange") String timeRange) throws Exception;

    @Path("getAllocationCallGraphRoot")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    List<AllocationElementVO> getAllocationCallGraphRoot(@QueryParam("processSnapshotGUID") String processSnapshotGuid,
                                                         @QueryParam("timeRange") String timeRange) throws Exception;

    /**
     * Delete and archive share SnapshotActionRequest, which can name snapshots by numeric IDs, by
     * GUIDs or by a time range. Neither endpoint returns a body.
     */
    @Path("deleteProcessSnapshots")
    @POST
    void deleteProcessSnapshots(SnapshotActionRequest actionRequest) throws Exception;

    @Path("archiveProcessSnapshots")
    @POST
    void archiveProcessSnapshots(SnapshotActionRequest actionRequest) throws Exception;

}
