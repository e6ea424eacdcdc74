package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ComponentSnapshots;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RSDDataCollectorFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;

import java.util.Date;
import java.util.List;

/**
 * RSD Manager, which can access RSDs by various query methods.
 */
public final class RequestDataManager extends ControllerManager {
    /**
     * One minute in milliseconds. The by-ID fetch looks in a two-minute window centred on the
     * segment's server start time: a start of 1,000,000 gives 940,000 to 1,060,000.
     */
    private static final long EPSILON = 60000;

    /**
     * Default row cap used by every overload that takes no maxRsds.
     */
    public static final int DEFAULT_MAX_RSDS = 500;
    /**
     * Default look-back in minutes used by every overload that takes no duration.
     */
    public static final int DEFAULT_DURATION_MIN = 5;

    private final IRequestDataManager rsdManager;
    private final ApplicationManager appManager;
    private final BusinessTransactionManager btManager;
    private final ApplicationComponentManager applicationComponentManager;

    public RequestDataManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * The application, business transaction and tier helpers all share this one client.
     */
    public RequestDataManager(ControllerClient controllerClient) {
        super(controllerClient);
        rsdManager = getRSDManager();
        appManager = new ApplicationManager(controllerClient);
        btManager = new BusinessTransactionManager(controllerClient);
        applicationComponentManager = new ApplicationComponentManager(controllerClient);
    }

    /**
     * Get RSDs for the given application and business transaction.
     *
     * @param appName
     * @param btName
     * @return Up to 500 RSDs
     */
    public RequestSegmentData[] getRSDsWithoutCallGraph(String appName, String btName) {
        return getRSDsWithoutCallGraph(appName, btName, DEFAULT_DURATION_MIN, DEFAULT_MAX_RSDS);
    }

    /**
     * Get RSDs for the given application and business transaction.
     *
     * @param appName
     * @param btName
     * @param duration How far back in time to look for RSDs
     * @return Up to 500 RSDs
     */
    public RequestSegmentData[] getRSDsWithoutCallGraph(String appName, String btName, int duration) {
        return getRSDsWithoutCallGraph(appName, btName, duration, DEFAULT_MAX_RSDS);
    }

    /**
     * Get RSDs for the given application and business transaction.
     *
     * @param appName
     * @param btName
     * @param duration How far back in time to look for RSDs
     * @param maxRsds  Upper bound on number of RSDs to fetch.  May get fewer RSDs, if fewer exist.
     * @return
     */
    public synchronized RequestSegmentData[] getRSDsWithoutCallGraph(String appName, String btName, int duration, int maxRsds) {
        // BEFORE_NOW counts back from the time of the query, so duration is in minutes and the
        // window moves with each call.
        TimeRangeSpecifier rangeSpecifier = new TimeRangeSpecifier();
        rangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        rangeSpecifier.setDurationInMinutes(duration);
        return getRSDsWithoutCallGraph(appName, btName, maxRsds, rangeSpecifier);
    }

    /**
     * Get RSDs for the given application and business transaction.
     *
     * @param appName
     * @param btName
     * @param startTime Epoch timestamp for beginning of search window.
     * @param endTime   Epoch timestamp for end of search window.
     * @return Up to 500 RSDs
     */
    public RequestSegmentData[] getRSDsWithoutCallGraph(String appName, String btName, long startTime, long endTime) {
        return getRSDsWithoutCallGraph(appName, btName, startTime, endTime, DEFAULT_MAX_RSDS);
    }

    /**
     * Get RSDs for the given application and business transaction.
     *
     * @param appName
     * @param btName
     * @param startTime Epoch timestamp for beginning of search window.
     * @param endTime   Epoch timestamp for end of search window.
     * @param maxRsds   Upper bound on number of RSDs to fetch.  May get fewer RSDs, if fewer exist.
     * @return
     */
    public synchronized RequestSegmentData[] getRSDsWithoutCallGraph(String appName, String btName, long startTime, long endTime, int maxRsds) {
        // startTime and endTime are epoch milliseconds, since Date(long) takes milliseconds.
        // Nothing here checks that start comes before end.
        TimeRangeSpecifier rangeSpecifier = new TimeRangeSpecifier();
        rangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);

        Date start = new Date(startTime);
        rangeSpecifier.setStartTime(start);
        Date end = new Date(endTime);
        rangeSpecifier.setEndTime(end);
        return getRSDsWithoutCallGraph(appName, btName, maxRsds, rangeSpecifier);
    }

    /**
     * The overloads that set a window and a cap end here. It resolves the application ID and every
     * business transaction ID matching the name, then runs one query.
     */
    private RequestSegmentData[] getRSDsWithoutCallGraph(String appName, String btName, int maxRsds, TimeRangeSpecifier rangeSpecifier) {
        try {
            // Build the filter
            RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
            filter.setApplicationIds(new long[]{appManager.getApplicationId(appName)});
            // We need the internal BT ID, so we look it up.  The name might match multiple, return all
            BusinessTransaction[] bts = btManager.getBusinessTransactionsByName(appName, btName);
            // One entry for each matching business transaction, in the order the lookup returned
            // them.
            long[] btIds = new long[bts.length];
            for (int i=0; i<bts.length; i++) {
                btIds[i] = bts[i].getId();
            }
            filter.setBusinessTransactionIds(btIds);
            // This is an upper bound only, so the server may return fewer rows.
            filter.setMaxRows(maxRsds);
            filter.setRangeSpecifier(rangeSpecifier);

            RequestSegmentData[] segments = rsdManager.getRequestSegments(filter);
            return segments;
        } catch (Throwable t) {
            // Every failure, lookups included, reaches the caller as an unchecked RuntimeException
            // carrying only the cause's message.
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Get RSDs for the given application and business transaction. RSDs returned here have call graphs populated.
     *
     * @param appName
     * @param btName
     * @return Up to 500 RSDs
     */
    public final RequestSegmentData[] getRequestSegmentData(String appName, String btName) {
        return getRequestSegmentData(appName, btName, DEFAULT_DURATION_MIN);
    };

    /**
     * Get RSDs for the given application and business transaction. RSDs returned here have call graphs populated.
     *
     * @param appName
     * @param btName
     * @param duration How far back in time to look for RSDs
     * @return Up to 500 RSDs
     */
    public final RequestSegmentData[] getRequestSegmentData(String appName, String btName, int duration) {
        return getRequestSegmentData(appName, btName, duration, DEFAULT_MAX_RSDS);
    };

    /**
     * Get RSDs for the given application and business transaction. RSDs returned here have call graphs populated.
     *
     * @param appName
     * @param btName
     * @param duration How far back in time to look for RSDs
     * @param maxRsds  Upper bound on number of RSDs to fetch.  May get fewer RSDs, if fewer exist.
     * @return
     */
    public final RequestSegmentData[] getRequestSegmentData(String appName, String btName, int duration, int maxRsds) {
        // This takes one summary query plus one full fetch per segment. With 500 segments that is
        // 501 server calls.
        RequestSegmentData[] segments = getRSDsWithoutCallGraph(appName, btName, duration, maxRsds);
        return getRequestSegmentData(segments);
    };

    /**
     * Get RSDs for the given application and business transaction. RSDs returned here have call graphs populated.
     *
     * @param appName
     * @param btName
     * @param startTime Epoch timestamp for beginning of search window.
     * @param endTime   Epoch timestamp for end of search window.
     * @return Up to 500 RSDs
     */
    public final RequestSegmentData[] getRequestSegmentData(String appName, String btName, long startTime, long endTime) {
        return getRequestSegmentData(appName, btName, startTime, endTime, DEFAULT_MAX_RSDS);
    };

    /**
     * Get RSDs for the given application and business transaction. RSDs returned here have call graphs populated.
     *
     * @param appName
     * @param btName
     * @param startTime
     * @param endTime
     * @param maxRsds   Upper bound on number of RSDs to fetch.  May get fewer RSDs, if fewer exist.
     * @return
     */
    public final RequestSegmentData[] getRequestSegmentData(String appName, String btName, long startTime, long endTime, int maxRsds) {
        RequestSegmentData[] segments = getRSDsWithoutCallGraph(appName, btName, startTime, endTime, maxRsds);
        return getRequestSegmentData(segments);
    };

    // For all the RSDs passed in, fetch the full RSD by its ID.
    private final synchronized RequestSegmentData[] getRequestSegmentData(RequestSegmentData[] segments) {
        // The array passed in is overwritten in place and also returned. If one fetch fails, the
        // entries before it have already been replaced and the rest still hold summaries. A null
        // array fails here and is rethrown wrapped.
        try {
            for (int i=0; i<segments.length; i++) {
                RequestSegmentData segment = segments[i];
                Date start = new Date(segment.getLocalStartTime());
                TimeRange timeRange = new TimeRange();
                // The window is centred on the server start time, not the local start time.
                timeRange.setStartTime(new Date(segment.getServerStartTime() - EPSILON));   // Give a little leeway
                timeRange.setEndTime(new Date(segment.getServerStartTime() + EPSILON));
                TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
                timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
                timeRangeSpecifier.setTimeRange(timeRange);
                // This is one round trip per segment, looked up by ID within the window above.
                segments[i] = rsdManager.getRequestSegmentDataById(segment.getId(), timeRangeSpecifier);
            }
            return segments;
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Query for specific RSD.
     *
     * @param appName
     * @param guid
     * @param duration How far back in time (in minutes) to look for match on guid
     * @return Array of RSDs in Controller with this GUID.
     */
    public final RequestSegmentData[] getRequestSegmentsForGUID(String appName, String guid, int duration) {
        // This matches the GUID against the "EUM Request GUID" transaction property collected with
        // the request, not the request GUID field that getRequestSegmentsWithGuid filters on.
        RequestSegmentData[] segments = null;

        try {
            RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
            filter.setApplicationIds(new long[]{appManager.getApplicationId(appName)});
            RSDDataCollectorFilter dataCollectorFilter = new RSDDataCollectorFilter();
            dataCollectorFilter.setCollectorType("Transaction Property");
            NameValuePair query = new NameValuePair("EUM Request GUID", guid);
            dataCollectorFilter.setQuery(query);
            filter.setDataCollectorFilter(dataCollectorFilter);
            TimeRangeSpecifier rangeSpecifier = new TimeRangeSpecifier();
            rangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
            rangeSpecifier.setDurationInMinutes(duration);
            // The start time is set to the moment of the call alongside the BEFORE_NOW duration.
            rangeSpecifier.setStartTime(new java.util.Date());
            filter.setRangeSpecifier(rangeSpecifier);

            segments = rsdManager.getRequestSegments(filter);
            return segments;
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * This filters on the request GUID field directly. A ServerException propagates unchanged
     * here, unlike the methods that wrap failures.
     */
    public final RequestSegmentData[] getRequestSegmentsWithGuid(String applicationName, String guid, int duration) throws ServerException {
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setApplicationIds(new long[]{appManager.getApplicationId(applicationName)});
        filter.setGuids(guid);
        return getRequestSegmentsUsingFilter(filter, duration);
    }

    public final RequestSegmentData[] getRequestSegmentsWithGuid(String applicationName, String guid, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setApplicationIds(new long[]{appManager.getApplicationId(applicationName)});
        filter.setGuids(guid);
        return getRequestSegmentsUsingFilter(filter, timeRangeSpecifier);
    }

    /**
     * This fetches one segment by ID, searching only the last duration minutes.
     */
    public final RequestSegmentData getRequestSegmentsWithId(long rsdId, int duration) throws ServerException {
        TimeRangeSpecifier rangeSpecifier = new TimeRangeSpecifier();
        rangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        rangeSpecifier.setDurationInMinutes(duration);
        rangeSpecifier.setStartTime(new java.util.Date());
        return rsdManager.getRequestSegmentDataById(rsdId, rangeSpecifier);
    }

    /**
     * The tier lookup result is dereferenced at once. The application is resolved through
     * getApplicationByName rather than getApplicationId.
     */
    public final RequestSegmentData[] getRequestSegmentsForTier(String applicationName, String tierName, int duration) throws ServerException {
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        long tierId = applicationComponentManager.getApplicationComponentByTierName(applicationName, tierName).getId();

        filter.setApplicationIds(new long[]{appManager.getApplicationByName(applicationName).getId()});
        filter.setApplicationComponentIds(new long[]{tierId});
        return getRequestSegmentsUsingFilter(filter, duration);
    }

    /**
     * Every node returned for the name goes into the filter. Failures are rethrown wrapped, with
     * only the message kept.
     */
    public final RequestSegmentData[] getRequestSegmentsForNode(String applicationName, String nodeName, int duration) {
        try {
            RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
            List<ApplicationComponentNode> nodes = applicationComponentManager.getApplicationComponentsByNodeName(applicationName, nodeName);

            filter.setApplicationIds(new long[]{appManager.getApplicationByName(applicationName).getId()});
            filter.setApplicationComponentNodeIds(getApplicationComponentNodeIds(nodes));
            return getRequestSegmentsUsingFilter(filter, duration);
        } catch (Throwable t) {
            throw new RuntimeException(t.getMessage());
        }
    }

    /**
     * Archiving here means adding a user comment with the text "ARCHIVED", stamped with the
     * current time. The duration bounds how far back the server looks for the segment.
     */
    public final UserComment archiveRequestSegmentData(RequestSegmentData requestSegmentData, int duration) throws ServerException {
        UserComment userComment = new UserComment();
        userComment.setComment("ARCHIVED");
        userComment.setCreatedOn(new Date());
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(duration);
        return addRequestSegmentDataComment(requestSegmentData, userComment, timeRangeSpecifier);
    }

    /**
     * This deletes by segment ID only. The segment must fall within the last duration minutes.
     */
    public final void deleteRequestSegmentData(RequestSegmentData requestSegmentData, int duration) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(duration);
        rsdManager.deleteRequestByIdsTRS(new long[]{requestSegmentData.getId()}, timeRangeSpecifier);
    }

    /**
     * Snapshots are found by the request GUID, not the segment ID.
     */
    public final ComponentSnapshots[] getComponentSnapshots(RequestSegmentData requestSegmentData, int duration) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(duration);
        ComponentSnapshots[] componentSnapshots = rsdManager.getComponentSnapshots(requestSegmentData.getRequestGUID(), timeRangeSpecifier);
        return componentSnapshots;
    }

    /**
     * This overwrites the range specifier on the caller's filter, so reusing a filter replaces any
     * earlier range.
     */
    public RequestSegmentData[] getRequestSegmentsUsingFilter(RequestSegmentDataFilter filter, TimeRangeSpecifier rangeSpecifier) throws ServerException {
        filter.setRangeSpecifier(rangeSpecifier);
        return rsdManager.getRequestSegments(filter);
    }

    private UserComment addRequestSegmentDataComment(RequestSegmentData requestSegmentData, UserComment userComment,
                                                     TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        return rsdManager.addRequestCommentTRS(requestSegmentData.getId(), requestSegmentData.getRequestGUID(), userComment, timeRangeSpecifier);
    }

    /**
     * This builds a BEFORE_NOW window of duration minutes ending at the call, then runs the filter
     * with it.
     */
    private RequestSegmentData[] getRequestSegmentsUsingFilter(RequestSegmentDataFilter filter, int duration) throws ServerException {
        TimeRangeSpecifier rangeSpecifier = new TimeRangeSpecifier();
        rangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        rangeSpecifier.setDurationInMinutes(duration);
        rangeSpecifier.setStartTime(new java.util.Date());
        return getRequestSegmentsUsingFilter(filter, rangeSpecifier);
    }

    /**
     * The IDs follow the list's iteration order. An empty list gives an empty array.
     */
    private long[] getApplicationComponentNodeIds(List<ApplicationComponentNode> nodes) {
        long[] nodeIds = new long[nodes.size()];
        int index = 0;
        for (ApplicationComponentNode node: nodes) {
            nodeIds[index++] = node.getId();
        }
        return nodeIds;
    }
}
