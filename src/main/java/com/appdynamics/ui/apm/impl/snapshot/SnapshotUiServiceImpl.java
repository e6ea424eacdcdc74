/*
 * Serves transaction snapshots to the UI by building request segment filters, asking the request
 * data manager for segments, and turning them into list items, method and SQL details, errors,
 * exit calls and potential problems. Most request-level methods go through filterForRequest, which
 * sets the request GUID, a time range, first-in-chain and an optional row cap, and through
 * getSegmentsOfRequest, which turns a null answer into an empty array. Time ranges come either
 * from a URL string parsed by the base class or from a two-week window ending now. Tier, node and
 * BT names are looked up per item through the base class. Several methods set flags on the filter
 * they are given, so callers see those changes.
 */
package com.appdynamics.ui.apm.impl.snapshot;

import com.appdynamics.ui.api.apm.problems.PotentialProblem;
import com.appdynamics.ui.api.apm.snapshot.CallElementVO;
import com.appdynamics.ui.api.apm.snapshot.SnapshotActionRequest;
import com.appdynamics.ui.api.apm.snapshot.SnapshotData;
import com.appdynamics.ui.api.apm.snapshot.SnapshotMethodDetail;
import com.appdynamics.ui.api.apm.snapshot.SnapshotRSDList;
import com.appdynamics.ui.api.apm.snapshot.SnapshotSQLDetail;
import com.appdynamics.ui.api.apm.snapshot.SnapshotUiService;
import com.appdynamics.ui.common.api.snapshot.RSDListItemQueryResult;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MethodDetail;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SQLDetail;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transaction snapshots (request segment data) for the UI: lists, the segments of a distributed
 * request, their call graphs, errors, slowest calls and most expensive methods and SQL, the
 * potential problems found in them, and archiving and deleting snapshots.
 */
public class SnapshotUiServiceImpl extends AUiService implements SnapshotUiService {

    /**
     * Used only when a child segment can't be found, to log the failure and carry on with null.
     */
    private static final Logger logger = Logger.getLogger(SnapshotUiServiceImpl.class.getName());

    /** How far back a request is looked for when no time range is given: two weeks. */
    private static final int SEARCH_WINDOW_MINUTES = 14 * 24 * 60;
    /**
     * Text of the comment that marks a snapshot archived.
     */
    private static final String ARCHIVE_COMMENT = "Archived";

    /**
     * The locator's request segment manager, fetched on every use.
     */
    private IRequestDataManager getRequestDataManager() {
        return getUIServiceLocator().getRequestSegmentManager();
    }

    @Override
    public RequestSegmentDataListItem[] getRequestSegmentDataListItems(RequestSegmentDataFilter filter) throws ServerException {
        // A null answer from the manager becomes an empty array in toListItems.
        return toListItems(getRequestDataManager().getRequestSegments(filter));
    }

    @Override
    public RSDListItemQueryResult getRequestSegmentDataListItemsWithFilterHandle(RequestSegmentDataFilter filter) throws ServerException {
        // The handle's segments become list items, and its server cursor is copied to the result
        // unchanged.
        ResponseHandle handle = getRequestDataManager().getRequestSegmentsByTimeBuckets(filter);
        RSDListItemQueryResult result = new RSDListItemQueryResult();
        result.setRequestSegmentDataListItems(toListItems(handle.getRequestSegmentData()));
        result.setServerCursorAttributes(handle.getServerCursor());
        return result;
    }

    /**
     * Builds one list item per segment, in the manager's order; a null array gives an empty one,
     * never null.
     */
    private static RequestSegmentDataListItem[] toListItems(RequestSegmentData[] rsds) {
        if (rsds == null) {
            return new RequestSegmentDataListItem[0];
        }
        RequestSegmentDataListItem[] items = new RequestSegmentDataListItem[rsds.length];
        for (int i = 0; i < rsds.length; i++) {
            items[i] = new RequestSegmentDataListItem(rsds[i]);
        }
        return items;
    }

    /**
     * The start time of the request's first segment, or -1 when no segment of the request is found
     * in the last two weeks.
     */
    @Override
    public long getDistributedRequestTimeRange(String requestGUID) throws ServerException {
        // Asks only for first-in-chain segments over the last two weeks, with no row cap.
        RequestSegmentData[] segments = getSegmentsOfRequest(requestGUID,
                TimeRangeUtil.getBeforeNowTimeRangeSpecifier(SEARCH_WINDOW_MINUTES), true, 0);
        // The value -1 marks that no segment has been seen yet, and the loop keeps the smallest
        // start time. With start times 500, 300 and 800, start goes from -1 to 500, then to 300,
        // and stays 300.
        long start = -1;
        for (RequestSegmentData segment : segments) {
            if (start < 0 || segment.getServerStartTime() < start) {
                start = segment.getServerStartTime();
            }
        }
        return start;
    }

    @Override
    public SnapshotData getDistributedRequestSegmentData(String requestGUID, String timeRange) throws ServerException {
        // With firstInChain false, every segment of the request is fetched, so the count set in
        // toSnapshotData covers all of them.
        RequestSegmentDataFilter filter = filterForRequest(requestGUID, getTimeRangeFromUrlParam(timeRange), false, 0);
        return toSnapshotData(getRequestDataManager().getRequestSegments(filter), requestGUID);
    }

    @Override
    public SnapshotData getDistributedRequestSegmentDatav2(String requestGUID, String timeRange, long btId, long appId,
                                                           boolean archived) throws ServerException {
        RequestSegmentDataFilter filter = filterForRequest(requestGUID, getTimeRangeFromUrlParam(timeRange), false, 0);
        // A zero or negative id leaves the filter open on application or BT, while archived is
        // always set.
        if (appId > 0) {
            filter.setApplicationIds(new long[] {appId});
        }
        if (btId > 0) {
            filter.setBusinessTransactionIds(new long[] {btId});
        }
        filter.setArchived(archived);
        return toSnapshotData(getRequestDataManager().getRequestSegments(filter), requestGUID);
    }

    /**
     * The first segment of the request, with its BT, its EUM data and the number of segments.
     */
    private SnapshotData toSnapshotData(RequestSegmentData[] segments, String requestGUID) throws ServerException {
        // A null or empty answer ends in a ServerException naming the GUID rather than in an empty
        // result.
        if (segments == null || segments.length == 0) {
            throw new ServerException("No snapshot found for request " + requestGUID);
        }
        RequestSegmentData first = segments[0];
        // Keeps the earliest start time. On a tie the earlier array entry stays, since only a
        // strictly smaller time replaces it.
        for (RequestSegmentData segment : segments) {
            if (segment.getServerStartTime() < first.getServerStartTime()) {
                first = segment;
            }
        }
        ABusinessTransactionObject bt = getBusinessTransactionById(first.getBusinessTransactionId());
        ApplicationComponent tier = getApplicationComponentById(first.getApplicationComponentId());
        // If any step from tier to component type to agent type is null, the type is left null
        // instead of throwing.
        String componentType = tier == null || tier.getComponentType() == null || tier.getComponentType().getAgentType() == null
                ? null : tier.getComponentType().getAgentType().name();
        SnapshotData snapshotData = new SnapshotData(first, bt == null ? null : bt.getName(),
                SnapshotUtil.getEUMSnapshotDataFromRsd(first), componentType);
        // The count covers every segment the manager returned.
        snapshotData.setSegmentCount(segments.length);
        return snapshotData;
    }

    @Override
    public SnapshotMethodDetail[] getMostExpensiveMethods(String requestGUID, int limit, int maxRsds, String timeRange)
            throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        // The same parsed time range bounds both the segment search and the method ranking.
        // maxRsds caps the segments, and zero or less sets no cap.
        RequestSegmentData[] segments = getSegmentsOfRequest(requestGUID, timeRangeSpecifier, false, maxRsds);
        return toMethodDetails(getRequestDataManager().getMostExpensiveMethodsFromRSDs(segments, limit, timeRangeSpecifier));
    }

    @Override
    public SnapshotMethodDetail[] getMostExpensiveMethodsFromSnapshots(String[] requestGUIDs, int limit, String timeRange)
            throws ServerException {
        // Works on the snapshot GUIDs directly, with no segment fetch here.
        return toMethodDetails(getRequestDataManager().getMostExpensiveMethodsFromSnapshots(requestGUIDs, limit,
                getTimeRangeFromUrlParam(timeRange)));
    }

    /**
     * Each method detail is wrapped together with its tier and node, both looked up by id; a null
     * array gives an empty one.
     */
    private SnapshotMethodDetail[] toMethodDetails(MethodDetail[] methodDetails) throws ServerException {
        if (methodDetails == null) {
            return new SnapshotMethodDetail[0];
        }
        SnapshotMethodDetail[] result = new SnapshotMethodDetail[methodDetails.length];
        for (int i = 0; i < methodDetails.length; i++) {
            MethodDetail methodDetail = methodDetails[i];
            result[i] = new SnapshotMethodDetail(methodDetail, getApplicationComponentById(methodDetail.getTierId()),
                    getApplicationComponentNodeById(methodDetail.getNodeId()));
        }
        return result;
    }

    @Override
    public SnapshotSQLDetail[] getMostExpensiveSQL(String[] requestGUIDs, int limit, String timeRange) throws ServerException {
        SQLDetail[] sqlDetails = getRequestDataManager().getMostExpensiveSQL(requestGUIDs, limit, getTimeRangeFromUrlParam(timeRange));
        if (sqlDetails == null) {
            return new SnapshotSQLDetail[0];
        }
        SnapshotSQLDetail[] result = new SnapshotSQLDetail[sqlDetails.length];
        for (int i = 0; i < sqlDetails.length; i++) {
            // The destination tier is looked up only for a positive id; otherwise the name passed
            // on is null.
            ApplicationComponent toTier = sqlDetails[i].getToTier() > 0 ? getApplicationComponentById(sqlDetails[i].getToTier()) : null;
            result[i] = new SnapshotSQLDetail(sqlDetails[i], toTier == null ? null : toTier.getName());
        }
        return result;
    }

    /**
     * The errors of the request's segments, at most limit of them.
     */
    @Override
    public List<NameValuePair> getErrorsForDrsd(String drsdGUID, int limit, int maxRSDs, String timeRange) throws ServerException {
        List<NameValuePair> errors = new ArrayList<NameValuePair>();
        // The same errors list is passed for every segment, so limit caps the total count rather
        // than the count per segment.
        for (RequestSegmentData segment : getSegmentsOfRequest(drsdGUID, getTimeRangeFromUrlParam(timeRange), false, maxRSDs)) {
            addErrors(errors, segment, limit);
        }
        return errors;
    }

    @Override
    public List<NameValuePair> getErrorsForRsd(long rsdGUID, int limit, String timeRange) throws ServerException {
        List<NameValuePair> errors = new ArrayList<NameValuePair>();
        // rsdGUID is a long here and is passed as the segment id; a null segment gives an empty
        // list.
        RequestSegmentData segment = getRequestDataManager().getRequestSegmentDataById(rsdGUID, getTimeRangeFromUrlParam(timeRange));
        if (segment != null) {
            addErrors(errors, segment, limit);
        }
        return errors;
    }

    /**
     * A limit of zero or less means no cap. With limit 3 and two segments of two errors each, the
     * first segment adds both, and the second adds one and returns at three.
     */
    private static void addErrors(List<NameValuePair> errors, RequestSegmentData segment, int limit) {
        if (segment.getErrorDetails() == null) {
            return;
        }
        for (NameValuePair error : segment.getErrorDetails()) {
            if (limit > 0 && errors.size() >= limit) {
                return;
            }
            errors.add(error);
        }
    }

    /**
     * Archives the snapshots by commenting them; an archived snapshot is kept past the purge.
     */
    @Override
    public void archiveSnapshots(SnapshotActionRequest actionRequest) throws ServerException {
        // The comment is built here from the current user's name and the present time.
        UserComment comment = new UserComment();
        comment.setComment(ARCHIVE_COMMENT);
        comment.setCreatedBy(getCurrentUser().getName());
        comment.setCreatedOn(new Date());
        // Both the request ids and the GUIDs are sent, together with the request's time range.
        getRequestDataManager().addRequestCommentBatchSingleCommentTRS(actionRequest.getRequestIDs(),
                actionRequest.getRequestGUIDs(), comment, actionRequest.getTimeRangeSpecifier());
    }

    @Override
    public void deleteSnapshots(SnapshotActionRequest actionRequest) throws ServerException {
        // Deletion uses only the ids and the time range; the request's GUIDs are not sent.
        getRequestDataManager().deleteRequestByIdsTRS(actionRequest.getRequestIDs(), actionRequest.getTimeRangeSpecifier());
    }

    @Override
    public RequestSegmentData[] getFilteredRequestSegmentData(RequestSegmentDataFilter filter) throws ServerException {
        return getRequestDataManager().getRequestSegments(filter);
    }

    /**
     * The slowest exit calls of the matching segments, slowest first.
     */
    @Override
    public SnapshotExitCall[] getSlowestExitCalls(RequestSegmentDataFilter filter, int limit) throws ServerException {
        // Sets the flag on the caller's filter object, so it stays set after this call.
        filter.setNeedExitCalls(true);
        List<SnapshotExitCall> exitCalls = new ArrayList<SnapshotExitCall>();
        RequestSegmentData[] segments = getRequestDataManager().getRequestSegments(filter);
        if (segments != null) {
            for (RequestSegmentData segment : segments) {
                if (segment.getSnapshotExitCalls() != null) {
                    exitCalls.addAll(Arrays.asList(segment.getSnapshotExitCalls()));
                }
            }
        }
        // Sorts all collected calls, slowest first, before the cut. With times 40, 120 and 75 and
        // limit 2, the result is 120 then 75. Calls with equal times keep their collected order,
        // because Collections.sort is stable.
        Collections.sort(exitCalls, new Comparator<SnapshotExitCall>() {
            @Override
            public int compare(SnapshotExitCall a, SnapshotExitCall b) {
                return Integer.compare(b.getTimeTakenInMillis(), a.getTimeTakenInMillis());
            }
        });
        // subList is only a view, but toArray copies it out. A limit of zero or less returns every
        // call.
        List<SnapshotExitCall> slowest = limit > 0 && exitCalls.size() > limit ? exitCalls.subList(0, limit) : exitCalls;
        return slowest.toArray(new SnapshotExitCall[slowest.size()]);
    }

    @Override
    public RequestSegmentData getRequestSegmentById(long rsdId, String timeRange) throws ServerException {
        return getRequestDataManager().getRequestSegmentDataById(rsdId, getTimeRangeFromUrlParam(timeRange));
    }

    /**
     * The root of the segment's call graph, with its calls below it; empty without a call graph.
     */
    @Override
    public List<CallElementVO> getCallGraphRoot(long rsdId, String timeRange) throws ServerException {
        // Goes through the public lookup, so the same time-range parsing applies.
        RequestSegmentData segment = getRequestSegmentById(rsdId, timeRange);
        List<CallElementVO> roots = new ArrayList<CallElementVO>();
        // Any missing link from segment to root gives an empty list; otherwise the list holds the
        // single root.
        if (segment != null && segment.getSnapshotData() != null && segment.getSnapshotData().getCallGraph() != null
                && segment.getSnapshotData().getCallGraph().getRoot() != null) {
            roots.add(new CallElementVO(segment.getSnapshotData().getCallGraph().getRoot()));
        }
        return roots;
    }

    @Override
    public SnapshotRSDList[] getFilteredRSDListData(RequestSegmentDataFilter filter) throws ServerException {
        // Builds one SnapshotRSDList per segment, in the manager's order; null gives an empty
        // array.
        RequestSegmentData[] segments = getRequestDataManager().getRequestSegments(filter);
        if (segments == null) {
            return new SnapshotRSDList[0];
        }
        SnapshotRSDList[] result = new SnapshotRSDList[segments.length];
        for (int i = 0; i < segments.length; i++) {
            result[i] = new SnapshotRSDList(segments[i]);
        }
        return result;
    }

    @Override
    public List<PotentialProblem> getPotentialProblemsForRSD(String requestGUID, long applicationId, String timeRange,
                                                             int maxProblems, int maxRSDs, int exeTimeThresholdInMS)
            throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        // The filter is not restricted by application; applicationId is only passed on to the
        // problems built from methods.
        RequestSegmentDataFilter filter = filterForRequest(requestGUID, timeRangeSpecifier, false, maxRSDs);
        return findPotentialProblems(filter, requestGUID, applicationId, timeRangeSpecifier, maxProblems, exeTimeThresholdInMS);
    }

    @Override
    public List<PotentialProblem> getPotentialProblemsForRSDv2(String requestGUID, long applicationId, String timeRange,
                                                               int maxProblems, int maxRSDs, int exeTimeThresholdInMS,
                                                               long btId, boolean archived) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        RequestSegmentDataFilter filter = filterForRequest(requestGUID, timeRangeSpecifier, false, maxRSDs);
        // A zero or negative BT id leaves the filter open, while archived is always set.
        if (btId > 0) {
            filter.setBusinessTransactionIds(new long[] {btId});
        }
        filter.setArchived(archived);
        return findPotentialProblems(filter, requestGUID, applicationId, timeRangeSpecifier, maxProblems, exeTimeThresholdInMS);
    }

    /**
     * The problems of the request's segments, at most maxProblems of them: its errors, then exit
     * calls at or above the time threshold, then its most expensive methods at or above it.
     */
    private List<PotentialProblem> findPotentialProblems(RequestSegmentDataFilter filter, String requestGUID, long applicationId,
                                                         TimeRangeSpecifier timeRangeSpecifier, int maxProblems,
                                                         int exeTimeThresholdInMS) throws ServerException {
        // The second pass below needs exit calls, so the flag is set on the filter passed in.
        filter.setNeedExitCalls(true);
        RequestSegmentData[] segments = getRequestDataManager().getRequestSegments(filter);
        List<PotentialProblem> problems = new ArrayList<PotentialProblem>();
        if (segments == null || segments.length == 0) {
            return problems;
        }
        // Errors go in first, with no time threshold.
        for (RequestSegmentData segment : segments) {
            if (segment.getErrorDetails() != null) {
                for (NameValuePair error : segment.getErrorDetails()) {
                    problems.add(new PotentialProblem(error, segment));
                }
            }
        }
        for (RequestSegmentData segment : segments) {
            if (segment.getSnapshotExitCalls() != null) {
                for (SnapshotExitCall exitCall : segment.getSnapshotExitCalls()) {
                    // The threshold is inclusive: with a 1000 ms threshold, a call of exactly 1000
                    // ms counts.
                    if (exitCall.getTimeTakenInMillis() >= exeTimeThresholdInMS) {
                        problems.add(new PotentialProblem(exitCall, segment));
                    }
                }
            }
        }
        // Math.max keeps the method limit at 1 or more, so a maxProblems of zero or less still
        // asks for one method.
        for (SnapshotMethodDetail method : toMethodDetails(
                getRequestDataManager().getMostExpensiveMethodsFromRSDs(segments, Math.max(maxProblems, 1), timeRangeSpecifier))) {
            if (method.getTimeSpentInMilliSec() >= exeTimeThresholdInMS) {
                problems.add(new PotentialProblem(method, applicationId, requestGUID));
            }
        }
        // The cut keeps the earliest entries, so errors come before exit calls and exit calls
        // before methods. With maxProblems 3, two errors and two slow exit calls, the result is
        // both errors and the first exit call. The sublist is copied into a new list.
        return maxProblems > 0 && problems.size() > maxProblems ? new ArrayList<PotentialProblem>(problems.subList(0, maxProblems))
                : problems;
    }

    /**
     * The request GUID of the segment the parent snapshot's exit call started on the child tier,
     * or null when that tier has no segment of the request.
     */
    @Override
    public String getRsdGuidForRefItems(String parentSnapshotRequestGUID, String parentSnapshotExitCallSequence,
                                        String childServiceEndPointId) {
        try {
            // Searches the last two weeks for segments with the parent's request GUID on the tier
            // whose id is childServiceEndPointId.
            RequestSegmentDataFilter filter = filterForRequest(parentSnapshotRequestGUID,
                    TimeRangeUtil.getBeforeNowTimeRangeSpecifier(SEARCH_WINDOW_MINUTES), false, 0);
            // A non-numeric tier id throws NumberFormatException, which is caught below just like
            // a server failure.
            filter.setApplicationComponentIds(new long[] {Long.parseLong(childServiceEndPointId)});
            RequestSegmentData[] segments = getRequestDataManager().getRequestSegments(filter);
            // When several segments match, the first one returned is taken.
            return segments == null || segments.length == 0 ? null : segments[0].getRequestGUID();
        } catch (ServerException | NumberFormatException e) {
            // The exit call sequence is used only in this log message.
            logger.log(Level.WARNING, "Could not find the segment of request " + parentSnapshotRequestGUID + " on tier "
                    + childServiceEndPointId + " after exit call " + parentSnapshotExitCallSequence, e);
            return null;
        }
    }

    /**
     * The segments of the request in applications other than the given one.
     */
    @Override
    public List<RequestSegmentData> getCrossAppRsds(String requestGuid, long applicationId, String timeRange) throws ServerException {
        List<RequestSegmentData> crossApp = new ArrayList<RequestSegmentData>();
        for (RequestSegmentData segment : getSegmentsOfRequest(requestGuid, getTimeRangeFromUrlParam(timeRange), false, 0)) {
            // Segments of the given application are dropped; with applicationId 0, every segment
            // whose application id isn't 0 is kept.
            if (segment.getApplicationId() != applicationId) {
                crossApp.add(segment);
            }
        }
        return crossApp;
    }

    private RequestSegmentData[] getSegmentsOfRequest(String requestGUID, TimeRangeSpecifier timeRangeSpecifier,
                                                      boolean firstInChain, int maxRows) throws ServerException {
        // A null answer from the manager becomes an empty array, so callers can loop over the
        // result without a null check.
        RequestSegmentData[] segments = getRequestDataManager().getRequestSegments(
                filterForRequest(requestGUID, timeRangeSpecifier, firstInChain, maxRows));
        return segments == null ? new RequestSegmentData[0] : segments;
    }

    private static RequestSegmentDataFilter filterForRequest(String requestGUID, TimeRangeSpecifier timeRangeSpecifier,
                                                             boolean firstInChain, int maxRows) {
        // The GUID, time range and first-in-chain are always set. maxRows is set only when
        // positive; otherwise the filter's own default stays.
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setGuids(requestGUID);
        filter.setRangeSpecifier(timeRangeSpecifier);
        filter.setFirstInChain(firstInChain);
        if (maxRows > 0) {
            filter.setMaxRows(maxRows);
        }
        return filter;
    }
}
