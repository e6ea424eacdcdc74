package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CompareResult;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ComponentSnapshots;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MethodDetail;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SQLDetail;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Methods to read/write data collected from BTAgents, resolution of ids and names for BTs, tiers etc.
 */
@Local
public interface IRequestDataManager
{
    /**
     * Returns a RequestSegmentData by a requestId.
     *
     * @param requestId id of the request segment data (snapshot)
     * @param timeRangeSpecifier optional
     * @return  RequestSegmentData for the given id
     * @throws ServerException
     */
    RequestSegmentData getRequestSegmentDataById(long requestId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Checks whether a RequestSegmentData exists.
     *
     * @param requestId id of the request segment data (snapshot)
     * @param timeRangeSpecifier optional
     * @return true if exists false if not
     * @throws ServerException
     */
    boolean checkRequestSegmentDataExists(long requestId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Returns snapshot data for the snapshot filter specified.
     *
     * @param snapshotFilter filter
     * @return array of <code>RequestSegmentData</code> objects or an empty array
     * @throws ServerException
     */
    RequestSegmentData[] getRequestSegments(RequestSegmentDataFilter snapshotFilter) throws ServerException;

    /**
     * Returns peak and off peak snapshot data.
     */
    ResponseHandle getRSDsByTimeBuckets(EventOwner owner, RequestSegmentDataFilter filter) throws ServerException;

    /**
     * Runs the same time-bucketed query as getRSDsByTimeBuckets but takes no EventOwner; both
     * return a ResponseHandle rather than an array. Across this interface the TimeRangeSpecifier
     * is optional and only narrows where request segments are looked up. The batch comment call
     * skips entries whose request key is null or empty and returns 0 on failure, while the single
     * comment call returns null on failure.
     */
    public ResponseHandle getRequestSegmentsByTimeBuckets(RequestSegmentDataFilter filter) throws ServerException;
    
    /**
     * Returns all available component snapshots for the specified parameters. response handle can also be used.
     *
     * @param keyOfDiscreteRequest unique key which describes a snapshot
     * @param timeRangeSpecifier optional
     * @param limit limtis results number of results to return. results are picked up in descending order of elapsedTime from the RequestSegmentData objects
     * @return Array of ComponentSnapshots
     * @throws ServerException
     */
    ComponentSnapshots[] getComponentSnapshots(String keyOfDiscreteRequest, TimeRangeSpecifier timeRangeSpecifier, int limit) throws ServerException;

    /**
     * Same as {@link #getComponentSnapshots(String, TimeRangeSpecifier, int)} without a limit of its own (limit 0).
     */
    default ComponentSnapshots[] getComponentSnapshots(String keyOfDiscreteRequest, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        return getComponentSnapshots(keyOfDiscreteRequest, timeRangeSpecifier, 0);
    }

    /**
     * Applies a single comment to multiple request segments matching the request keys.
     *
     * @param requestIds ids of the requests
     * @param requestKeys a corresponding array of request-keys which may be non-null, non-zero length and that uniquely identifies discrete requests.
     * If a request key is null or zero length that comment will not be added
     * @param userComment comment content
     * @param timeRangeSpecifier optional time range specifier for performance improvement describing time range for RequestSegmentData
     * @return 0 on failure. the number of comments added on success.
     * @throws ServerException
     */
    int addRequestCommentBatchSingleCommentTRS(long[] requestIds, String[] requestKeys, UserComment userComment, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Adds a comment to the request
     *
     * @param requestId
     * @param requestKey may be non-null, non-zero length and that uniquely identifies discrete requests.
     * @param userComment comment content
     * @param timeRangeSpecifier optional time range specifier for performance improvement describing time range for RequestSegmentData
     * @return null on failure
     * @throws ServerException
     */
    UserComment addRequestCommentTRS(long requestId, String requestKey, UserComment userComment, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
    /**
     *
     * Delete the specified requests by ID.
     *
     * @param requestIds the IDs of the requests to delete
     * @throws ServerException
     * @deprecated time range specified not enforced
     */
    @Deprecated
    void deleteRequestByIds(long[] requestIds) throws ServerException;

    /**
     *
     * Delete the specified requests by ID.
     *
     * @param requestIds the IDs of the requests to delete
     * @param timeRangeSpecifier optional time range specifier for performance improvement describing time range for RequestSegmentData
     * @throws ServerException
     */
    void deleteRequestByIdsTRS(long[] requestIds, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Finds the most expensive methods from the two component snapshots for the given application and time range
     * 
     * @param requestGUID1 1st snapshot
     * @param requestGUID2 2nd snapshot
     * @param minDifferenceInMilliSecs smallest time difference, in milliseconds, for a method to be reported
     * @param timeRangeSpecifier optional time range specifier for performance improvement. Describes the timeRange inwhich the snapshots passed in lived
     * @return CompareResult or throws an exception if one is not found
     * @throws ServerException 
     */
    CompareResult compareSnapshots(String requestGUID1, String requestGUID2
            , int minDifferenceInMilliSecs, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
    /**
     * Get most Expensive methods from a snapshot. If multiple snapshots are specified
     * then these are merged. Only snapshot keys are necessary. This by passes all
     * the checking done in beyond the controller on the DTO's
     * 
     * @param requestGUIDs request GUIDs of the snapshots. these must be running in the same timerange to merge them
     * @param maxMethods max methods to return
     * @param timeRangeSpecifier time range these snapshots were running
     * @return
     * @throws ServerException
     */
    MethodDetail[] getMostExpensiveMethodsFromSnapshots(String[] requestGUIDs, int maxMethods,
            TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
    /**
     * Gets the most expensive SQL Calls
     * @param requestGUIDs request GUIDs of the snapshots provided. These will be jammed into one snapshot wit the limit specified
     * @param maxSQL
     * @param timeRangeSpecifier can be used to narrow down the time range
     * @return
     * @throws ServerException
     */
    SQLDetail[] getMostExpensiveSQL(String[] requestGUIDs, int maxSQL,
            TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
    /**
     * Get the most expensive methods from the given RequestSegmentData objects
     */
    MethodDetail[] getMostExpensiveMethodsFromRSDs(RequestSegmentData[] rsds, int maxMethods, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
    /**
     * Get the target network properties (e.g. url/websocket protocol) for all exit calls made for a set of segments
     * @param filter
     * @return
     */
    NameValuePair[][] getExitCallNetworkProperties(RequestSegmentDataFilter filter) throws ServerException;
}
