package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.api.apm.problems.PotentialProblem;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.snapshot.RSDListItemQueryResult;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Service that provides access to Snapshot data.
 */
@Path("snapshot")
@UiCodeGen
public interface SnapshotUiService {

    /**
     * Query Request Segment Data based on provided filter
     *
     * @param filter - filter for defining Request Segment Data to be returned
     * @return filtered array of Request Segment Data items matching provided criteria
     * @throws ServerException - if some server-side error occurs
     */
    @POST
    @Path("snapshotListData")
    @Produces("application/json")
    public RequestSegmentDataListItem[] getRequestSegmentDataListItems(RequestSegmentDataFilter filter) throws ServerException;

    /**
     * Like getRequestSegmentDataListItems, but only the newest 'hits per query' items are actually returned to the client,
     * and a filter handle is returned which identifies the server side filter result. This allows the client to
     * incrementally load range of operations afterwards.
     * 
     * @param filter the snapshot filter
     * @return filter handle and the newest list items in the result
     */
    @POST
    @Path("snapshotListDataWithFilterHandle")
    @Produces("application/json")
    public RSDListItemQueryResult getRequestSegmentDataListItemsWithFilterHandle(RequestSegmentDataFilter filter) throws ServerException;

    /**
     * Get timestamp for provided distributed requestGUID.
     *
     * @param requestGUID - unique ID of distributed request
     * @return timestamp value
     * @throws ServerException - if some server-side error occurs
     */
    @GET()
    @Path("getDistributedRequestTimeRange")
    @Produces("application/json")
    public long getDistributedRequestTimeRange(@QueryParam("requestGUID") String requestGUID) throws ServerException;

    /**
     * Get distributed request based on requestGUID
     *
     * @param requestGUID - unique ID of distributed request
     * @param timeRange   - timestamp of request segment data
     * @return SnapshotData if found, null otherwise
     * @throws ServerException - if some server-side error occurs
     */
    @GET()
    @Path("getRequestSegmentData")
    @Produces("application/json")
    public SnapshotData getDistributedRequestSegmentData(@QueryParam("requestGUID") String requestGUID, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Get distributed request based on requestGUID on business transaction.
     *
     * @param requestGUID - unique ID of distributed request
     * @param timeRange   - timestamp of request segment data
     * @param btId        - business transaction ID of the request
     * @param appId       - application ID of the request
     * @param archived    - is the snapshot archived or not
     * @return SnapshotData if found, null otherwise
     * @throws ServerException - if some server-side error occurs
     */
    @GET()
    @Path("getRequestSegmentDatav2")
    @Produces("application/json")
    public SnapshotData getDistributedRequestSegmentDatav2(@QueryParam("requestGUID") String requestGUID, @QueryParam("timeRange") String timeRange, @QueryParam("btId") long btId, @QueryParam("appId") long appId, @QueryParam("archived") boolean archived) throws ServerException;

    /**
     * Get most expensive methods for snapshot
     *
     * @param requestGUID - snapshot request GUID
     * @param limit       - the maximum number of returned results
     * @param timeRange   - timestamp of request segment data
     * @param maxRsds     - max number of rsds to process.
     * @return list of SnapshotMethodDetails
     * @throws ServerException - if some server-side error occurs
     */
    @POST
    @Path("getMostExpensiveMethods")
    @Produces("application/json")
    public SnapshotMethodDetail[] getMostExpensiveMethods(String requestGUID, @QueryParam("limit") int limit, @QueryParam("max-rsds") int maxRsds, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Get most expensive methods for list of snapshots
     *
     * @param requestGUIDs - snapshot request GUID
     * @param limit        - the maximum number of returned results
     * @param timeRange    - timestamp of request segment data
     * @return list of SnapshotMethodDetails
     * @throws ServerException - if some server-side error occurs
     */
    @POST
    @Path("getMostExpensiveMethodsFromSnapshots")
    @Produces("application/json")
    public SnapshotMethodDetail[] getMostExpensiveMethodsFromSnapshots(String[] requestGUIDs, @QueryParam("limit") int limit, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Obtain the most expensive sql calls (up to limit) per invocations and per call for the snapshots passed in
     *
     * @param requestGUIDs snapshot request GUIDS
     * @param limit        max number of sql calls returned.
     * @param timeRange    timestamp of request segment data
     * @return list of the most expensive sql calls
     * @throws ServerException if the server has any issues
     */
    @POST
    @Path("getMostExpensiveSQL")
    @Produces("application/json")
    public SnapshotSQLDetail[] getMostExpensiveSQL(String[] requestGUIDs, @QueryParam("limit") int limit, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Get all errors for a drsd
     *
     * @param drsdGUID  - distributed request GUID
     * @param limit     - the maximum number of returned results
     * @param maxRSDs   - max number of rsds to process.
     * @param timeRange - timestamp of request segment data
     * @return list of exceptions (key/value pairs)
     * @throws ServerException - if some server-side error occurs
     */
    @GET
    @Path("getErrorsForDrsd/{requestGuid}")
    @Produces("application/json")
    public List<NameValuePair> getErrorsForDrsd(@PathParam("requestGuid") String drsdGUID, @QueryParam("limit") int limit, @QueryParam("max-rsds") int maxRSDs, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Get all errors for a rsd
     *
     * @param rsdGUID   - id of the request segment
     * @param limit     - the maximum number of returned results
     * @param timeRange - timestamp of request segment data
     * @return list of exceptions (key/value pairs)
     * @throws ServerException - if some server-side error occurs
     */
    @GET
    @Path("getErrorsForRsd/{requestId}")
    @Produces("application/json")
    public List<NameValuePair> getErrorsForRsd(@PathParam("requestId") long rsdGUID, @QueryParam("limit") int limit, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Archive/unarchive selected snapshots(aka Request Segment Data)
     *
     * @param actionRequest - action request
     * @throws ServerException - if some server-side error occurs
     */
    @POST
    @Path("archiveSnapshots")
    public void archiveSnapshots(SnapshotActionRequest actionRequest) throws ServerException;

    /**
     * Delete selected snapshots(aka Request Segment Data)
     *
     * @param actionRequest - action request
     * @throws ServerException - if some server-side error occurs
     */
    @POST
    @Path("deleteSnapshots")
    public void deleteSnapshots(SnapshotActionRequest actionRequest) throws ServerException;

    /***
     * 
     * @param filter - filter for defining Request Segment Data to be returned
     * @return filtered array of Request Segment Data items matching provided criteria
     * @throws ServerException - if some server-side error occurs
     */
    @POST
    @Path("getFilteredRequestSegmentData")
    @Produces("application/json")
    public RequestSegmentData[] getFilteredRequestSegmentData(RequestSegmentDataFilter filter) throws ServerException;

    /**
    * Get the slowest exit calls of the Request Segment Data matching the filter
    *
    * @param filter - filter for defining Request Segment Data to be examined
    * @param limit  - the maximum number of returned results
    * @return array of the slowest exit calls
    * @throws ServerException - if some server-side error occurs
    * @see SnapshotExitCall for details
    */
    @POST
    @Path("getSlowestExitCalls")
    @Produces("application/json")
    public SnapshotExitCall[] getSlowestExitCalls(RequestSegmentDataFilter filter, @QueryParam("limit") int limit) throws ServerException;

    /**
     * Absent query parameters are not rejected by this signature. Under JAX-RS a missing rsdId
     * binds to 0 and a missing timeRange to null, so the implementation receives those values
     * rather than an error. The query names rsdId and timeRange are the wire contract: renaming
     * either breaks existing callers even though the Java code would still compile.
     */
    @GET
    @Path("getRequestSegmentById")
    @Produces("application/json")
    public RequestSegmentData getRequestSegmentById(@QueryParam("rsdId") long rsdId, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Uses the same rsdId and timeRange query names as getRequestSegmentById, so a client can
     * reuse the pair it already holds for a segment. A missing rsdId arrives as 0. The result is a
     * list, so callers should handle zero or several root elements rather than expect exactly one.
     */
    @GET
    @Path("getCallGraphRoot")
    @Produces("application/json")
    public List<CallElementVO> getCallGraphRoot(@QueryParam("rsdId") long rsdId, @QueryParam("timeRange") String timeRange) throws ServerException;

    /**
     * Query Request Segment Data based on provided filter
     *
     * @param filter - filter for defining Request Segment Data to be returned
     * @return collection of Request Segment Data items matching provided criteria
     * @throws ServerException - if some server-side error occurs
     */
    @POST
    @Path("getFilteredRSDListData")
    @Produces("application/json")
    public SnapshotRSDList[] getFilteredRSDListData(RequestSegmentDataFilter filter) throws ServerException;

    /**
     * This endpoint and its v2 variant use hyphenated query names (request-guid, time-range,
     * max-problems, max-rsds, exe-time-threshold), unlike the requestGUID and timeRange spelling
     * of several other methods in this service. Only applicationId is camel case here. A client
     * must send these exact names. Any absent one binds to its default: null for the GUID and time
     * range, and 0 for the application id and each int limit or threshold. A request that omits
     * max-problems therefore passes 0 as the limit, and what 0 means is left to the
     * implementation. Both this path and potentialProblemsv2 stay callable, so changes to v2 must
     * leave this parameter list as it is.
     */
    @GET
    @Path("potentialProblems")
    @Produces("application/json")
    public List<PotentialProblem> getPotentialProblemsForRSD(@QueryParam("request-guid") String requestGUID,
                                                             @QueryParam("applicationId") long applicationId,
                                                             @QueryParam("time-range") String timeRange,
                                                             @QueryParam("max-problems") int maxProblems,
                                                             @QueryParam("max-rsds") int maxRSDs,
                                                             @QueryParam("exe-time-threshold") int exeTimeThresholdInMS) throws ServerException;
    
    /**
     * Version 2, which also takes the business transaction id and the archived flag.
     */
    @GET
    @Path("potentialProblemsv2")
    @Produces("application/json")
    public List<PotentialProblem> getPotentialProblemsForRSDv2(@QueryParam("request-guid") String requestGUID,
                                                               @QueryParam("applicationId") long applicationId,
                                                               @QueryParam("time-range") String timeRange,
                                                               @QueryParam("max-problems") int maxProblems,
                                                               @QueryParam("max-rsds") int maxRSDs,
                                                               @QueryParam("exe-time-threshold") int exeTimeThresholdInMS,
                                                               @QueryParam("bt-id") long btId,
                                                               @QueryParam("archived") boolean archived) throws ServerException;

    /**
     * Find rsd guid based on rsd reference values which are stored on exit call saved on parent snapshot.<br>
     * These values are necessary for determination of rsd guid of child snapshot as it is not saved.
     *
     * @param parentSnapshotRequestGUID - parent(initiating) snapshot request GUID
     * @param parentSnapshotExitCallSequence - jsonized LinkedList<Integer> of sequence numbers for
     *                                         determination of snapshot's exit call on parent snapshot
     * @param childServiceEndPointId - child service end point id
     * @return request guid on success, null on failure
     */
    @GET
    @Path("rsd/guid")
    @Produces("application/json")
    public String getRsdGuidForRefItems(@QueryParam("parent_snapshot_guid") String parentSnapshotRequestGUID,
                                        @QueryParam("parent_snapshot_exit_sequence") String parentSnapshotExitCallSequence,
                                        @QueryParam("child_component_id") String childServiceEndPointId);

    /**
     * Get simplified list of other app's rsds that were (async) initiated by a rsd
     *
     * @return simplified list of related RSDs with other apps
     * @throws ServerException - if some server-side error occurs
     */
    @GET
    @Path("crossAppRsds")
    @Produces("application/json")
    List<RequestSegmentData> getCrossAppRsds(@QueryParam("guid") String requestGuid,
                                             @QueryParam("applicationId") long applicationId,
                                             @QueryParam("time-range") String timeRange) throws ServerException;

}
