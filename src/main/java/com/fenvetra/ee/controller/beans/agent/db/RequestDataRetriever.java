/*
 * Reads stored request segment data (RSDs) and related counts from the performance-data database,
 * and answers searches for them with paging, caching and added detail. The public entry
 * getRSDsOptimized validates and narrows the filter's time range. It then sends the search to one
 * of two snapshot-cache lookups or to getRSDsOptimizedHelper, which queries in one pass or in
 * newest-first time buckets and then adds snapshots, properties and exit calls. Paging state
 * travels in the caller's ResponseHandle server cursor as a scroll timestamp plus the ids at that
 * timestamp, and the next call reads it back through the filter. Jdbi-based queries use the shard
 * 0 data source, while the GUID lookups open a plain JDBC connection per shard and merge the rows.
 * The filter is changed during a search and only partly restored, so one filter object should not
 * be shared by concurrent calls.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.eventsvc.sql.QueryBuilderUtils;
import com.appdynamics.eventsvc.sql.ValidationUtils;
import com.appdynamics.eventsvc.sql.rsd.RSDAppender;
import com.appdynamics.eventsvc.sql.rsd.RSDSearchQueryBuilder;
import com.appdynamics.eventsvc.sql.rsd.RSDSummaryMapper;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Iterables;
import com.google.inject.Inject;
import com.mysql.cj.jdbc.exceptions.MySQLTimeoutException;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataEndToEndData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ServerCursor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.request.RequestDataSQLQueryGenerator;
import com.fenvetra.ee.controller.beans.agent.request.RequestSegmentDataUtil;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.snapshot.ProtobufRSDConvertor;
import com.fenvetra.ee.snapshot.SnapshotConverter;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;
import org.jdbi.v3.core.Handle;
import org.jdbi.v3.core.Jdbi;
import org.jdbi.v3.core.statement.Query;

/**
 * Fields are set only in the constructors, so all per-search state lives in the filter and
 * response handle passed to each call.
 */
public class RequestDataRetriever
{


    /**
     * The five names below are metric paths passed to AgentReportingHelper.reportAverageMetric
     * with an elapsed time in milliseconds, one for each timed stage of a search.
     */
    private static final String GET_RSDS_OPTIMIZED_HELPER_COMPLETE_RSDS_TOTAL_TIME = "JVM|Snapshot|getRSDsOptimizedHelper|completeRSDs|Total Time";
    private static final String GET_RSDS_OPTIMIZED_SNAPSHOT_OVERVIEW_REQUEST_TOTAL_TIME = "JVM|Snapshot|getRSDsOptimized|isSnapshotOverviewRequest|Total Time";
    private static final String GET_RSDS_OPTIMIZED_RSD_BY_ID_REQUEST_TOTAL_TIME = "JVM|Snapshot|getRSDsOptimized|isRSDByIdRequest|Total Time";
    private static final String GET_RSDS_OPTIMIZED_HELPER_TOTAL_TIME = "JVM|Snapshot|getRSDsOptimized|getRSDsOptimizedHelper|Total Time";
    private static final String GET_RSDS_OPTIMIZED_TOTAL_TIME = "JVM|Snapshot|getRSDsOptimized|Total Time";
    /**
     * Gives access to every shard; counts, min/max queries and the per-shard JDBC loops all go
     * through it.
     */
    protected PerfDataConnection shardConn;
    protected final Logger logger;
    private IConfigurationManagerInternal configurationManager;
    /**
     * In the injected constructor this Jdbi is built over shard 0's data source only, so every
     * Jdbi-based query here reads only that shard.
     */
    private Jdbi dbi;


    /**
     * Injection constructor: looks up the configuration manager in the global bean context and
     * creates a Jdbi over shard 0.
     */
    @Inject
    RequestDataRetriever(PerfDataConnection shardConn, Logger logger)
    {
        this(ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class), shardConn, Jdbi.create(shardConn.getShardDataSource(0)), logger);
    }

    /**
     * Lets tests pass in the configuration manager and Jdbi directly instead of resolving them
     * from the global context.
     */
    @VisibleForTesting
    RequestDataRetriever(IConfigurationManagerInternal configurationManager, PerfDataConnection shardConn, Jdbi dbi, Logger logger)
    {
        this.dbi = dbi;
        this.shardConn = shardConn;
        this.logger = logger;
        this.configurationManager = configurationManager;
    }

    long[] getRequestDataStats() throws InternalServerException
    {
        // Returns the min and max of ts_ms over requestdata_summary, as laid out by
        // executeMinMaxQuery, giving the stored time span of requests.
        return shardConn.executeMinMaxQuery("SELECT min(ts_ms), max(ts_ms) FROM requestdata_summary ");
    }

    private int executeCountQuery(String sql) throws InternalServerException
    {
        long count = shardConn.executeCountQuery(sql);
        // The long count is narrowed to int by a cast, so a count above Integer.MAX_VALUE does not
        // come back intact.
        return (int) count;
    }

    /**
     * Get count of requests stored in controller DB for an application
     */
    public int getRequestDataCount(long appId) throws InternalServerException
    {
        // Counts only rows in the live summary table; requests held in the archive table are not
        // included.
        return executeCountQuery("SELECT count(*) FROM requestdata_summary " +
                " WHERE application_id = " + appId);
    }

    public int getRequestExitCallCount(long appId) throws InternalServerException
    {
        // The join limits the count to exit calls whose request row belongs to appId; an exit call
        // with no matching summary row is not counted.
        return executeCountQuery("SELECT count(*) FROM requestdata_exitcall  re, requestdata_summary rs" +
                " where rs.id = re.request_id and rs.application_id = " + appId);
    }

    /**
     * Returns true if ID is valid and lies in the given time-range specifier.
     */
    public boolean checkRequestSegmentDataExists(long id, TimeRangeSpecifier trs)
    {
        TimeRangeSpecifier validTRS = ValidationUtils.validateTimeRangeSpecifier(trs);
        // Validation returns null for an unusable range, and the method then answers false instead
        // of throwing.
        if(validTRS == null)
        {
            logger.warning("Given TRS had invalid values for startTime " + trs.getTimeRange().getStartTime() + " and endTime " + trs.getTimeRange().getEndTime() + ", returning false.");
            return false;
        }
        // The in-memory store's archived flag decides which table is probed, so an id the store
        // does not mark as archived is looked up only in the live summary table.
        if (RequestMemoryDataStore.getMemoryDataStore().isArchived(id))
            return checkIfDataExists("select count(id) FROM requestdata_archive_summary WHERE id = :id and ts_ms >= :starttime and ts_ms <= :endtime LIMIT 1", id, validTRS);
        else
            return checkIfDataExists("select count(id) FROM requestdata_summary WHERE id = :id and ts_ms >= :starttime and ts_ms <= :endtime LIMIT 1", id, validTRS);
    }

    private boolean checkIfDataExists(String query, long id, TimeRangeSpecifier trs)
    {
        try (Handle h = dbi.open()) {
            Optional<Integer> count = h.createQuery(query)
                    .bind("id", id)
                    .bind("starttime", trs.getTimeRange().getStartTime().getTime())
                    .bind("endtime", trs.getTimeRange().getEndTime().getTime())
                    .mapTo(Integer.class).findFirst();
            // count(id) yields one row, and any value above zero means the id has a row with ts_ms
            // within the inclusive start and end bounds.
            return count.isPresent() && count.get() > 0;
        }
    }

    /**
     * Single-pass search: builds the SQL and parameters from the filter, runs them under the
     * controller's query timeout and maps rows to summary-level RSDs without snapshot, property or
     * exit-call details.
     */
    private List<RequestSegmentData> getRSDsFromDB(RequestSegmentDataFilter rsdFilter, ResponseHandle responseHandle)
    {
        RSDSearchQueryBuilder queryBuilder = new RSDSearchQueryBuilder(rsdFilter);
        queryBuilder.build();
        if (logger.isLoggable(Level.FINE)){
            logger.fine("Query: [" + queryBuilder.getSearchQuery() + "], Parameters: [" + queryBuilder.getParameters() + "].");
        }

        List<RequestSegmentData> result;
        try(Handle queryHandle = dbi.open()) {
            Query query = queryHandle.createQuery(queryBuilder.getSearchQuery());
            QueryBuilderUtils.bindParameters(query, queryBuilder.getParameters());
            result = query.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds())
                    .map(new RSDSummaryMapper()).list();
        }

        if (logger.isLoggable(Level.FINE)){
            logger.fine("Found " + result.size() + " RSDs");
        }
        // Update server-cursor if it is provided
        if(responseHandle != null && result.size() >=  rsdFilter.getMaxRows()) {
            // A full page of at least maxRows rows moves the cursor, and a short page leaves it as
            // it was. The last row's start time becomes the scroll id, which getRSDsOptimized uses
            // as the end time of the next page's range.
            long lastRSDTimestamp = result.get(result.size() - 1).getServerStartTime();
            responseHandle.getServerCursor().setScrollId(lastRSDTimestamp);
            Set<Long> dedupIds = new HashSet<>();
            // process last RSD as we're sure to add it in dedupIds
            dedupIds.add(result.get(result.size() - 1).getId());
            // we're interested in result.get(i) as long as result.get(i+1).getServerStartTime() == serverCursor.getScrollId().
            //Keep on adding to idsToDeDuplicate list as long as we get RSDs with equal timestamps
            for (int i = result.size() - 2; i >= 0; --i) {
                if(result.get(i).getServerStartTime() == lastRSDTimestamp) {
                    dedupIds.add(result.get(i).getId());
                } else {
                    break;
                }
            }
            // toPrimitive unboxes the set into the long[] the cursor stores; HashSet iteration
            // order is not preserved.
            responseHandle.getServerCursor().setIdsToDeDuplicate(ArrayUtils.toPrimitive(dedupIds.toArray(new Long[]{})));
            if (logger.isLoggable(Level.FINE)){
                logger.fine("Updating serverCursor to " + "[ " + responseHandle.getServerCursor().toString() + " ]");
            }
        }
        return result;
    }

    /**
     * Using the rsdFilter timeRangeSpecifier, query is executed using smaller timebuckets, newest bucket first.
     * @param rsdFilter rsdFilter
     * @param responseHandle handle whose server cursor is updated, may be null
     * @return the RSDs found
     */
    private List<RequestSegmentData> getRSDsFromDBUsingTimeBucketing(RequestSegmentDataFilter rsdFilter, ResponseHandle responseHandle)
    {
        final long startTime = rsdFilter.getRangeSpecifier().getTimeRange().getStartTime().getTime();     //inclusive
        final long endTime = rsdFilter.getRangeSpecifier().getTimeRange().getEndTime().getTime();         //inclusive
        RSDSearchQueryBuilder queryBuilder = new RSDSearchQueryBuilder(rsdFilter);
        queryBuilder.build();
        RSDSummaryMapper mapper = new RSDSummaryMapper();
        List<RequestSegmentData> requestSegmentDataList = new LinkedList<>();
        // getRSDsOptimizedHelper calls this method only when the configured bucket size is above
        // zero, so the division below never divides by zero.
        long timeBucketMillis = configurationManager.getRequestDataQueryTimeBucketSizeInMillis();
        // Ceiling division over the inclusive span. Example: startTime 0, endTime 9999 and a 1000
        // ms bucket give (9999 + 999) / 1000 = 10 buckets.
        int numBuckets = (int) ((endTime - startTime + timeBucketMillis - 1) / timeBucketMillis);
        if (logger.isLoggable(Level.INFO)) {
            logger.info("time bucketing filter " +
                    (rsdFilter.getServerCursor() != null && rsdFilter.getServerCursor().getScrollId() > 0 ? "scrollId = " + rsdFilter.getServerCursor().getScrollId() : "") +
                    ", startTime = " + startTime + ", endTime = " + endTime +
                    ", is broken into " + numBuckets + " buckets, bucket size = " +
                    timeBucketMillis);
        }
        // Wall-clock deadline for the whole loop, checked only before each bucket starts; a bucket
        // begun before the deadline still runs until it finishes or hits its own statement
        // timeout.
        final long execEndTime = System.currentTimeMillis() + ControllerFlags.getInstance().getQueryTimeoutInSeconds() * 1000L;
        long bucketEnd = endTime;
        // The newest bucket comes first. With the example above it covers 9000 to 9999, and it is
        // clamped so it never starts before startTime.
        long bucketStart = Math.max(startTime, bucketEnd - timeBucketMillis + 1);
        int i;
        int prevFetchedTotal = 0;
        // Row limit bound into each bucket query; it shrinks as rows build up, so later buckets
        // ask only for the rows still missing.
        int iterationMaxRows = rsdFilter.getMaxRows();

        try(Handle queryHandle = dbi.open()) {
            // The query is created once and rebound for each bucket; the start, end and max-rows
            // bindings below replace those of the same names set from the builder's parameters.
            Query query = queryHandle.createQuery(queryBuilder.getSearchQuery());
            QueryBuilderUtils.bindParameters(query, queryBuilder.getParameters());

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Below query shows entire time-range. However, when this query gets executed timestamps will be replaced with appropriate bucketed time-range." +
                        " This is to avoid logging the same query hundreds of times, rather print the query once before the loop starts");
                logger.fine("Query: [" + queryBuilder.getSearchQuery() + "], Parameters: [" + queryBuilder.getParameters() + "].");
            }
            for (i = 0;
                 System.currentTimeMillis() < execEndTime && //query must not run for more than query timeout (for particular controller tunable queryTimeout)
                         i < numBuckets; ++i) { // query must be executed till num buckets has exhausted

                query.bind(RSDSearchQueryBuilder.BindVariable.START_TIME.label(), bucketStart);
                query.bind(RSDSearchQueryBuilder.BindVariable.END_TIME.label(), bucketEnd);
                query.bind(RSDSearchQueryBuilder.BindVariable.MAX_ROWS.label(), iterationMaxRows);


                // Each bucket's rows are appended after those of newer buckets, so the list runs
                // from the newest bucket to the oldest.
                requestSegmentDataList.addAll(query.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds()).map(mapper).list());

                if (logger.isLoggable(Level.FINE) && requestSegmentDataList.size() > prevFetchedTotal) {
                    ArrayList<Long> idsFound = new ArrayList<>();
                    for (int j = prevFetchedTotal; j < requestSegmentDataList.size(); j++) {
                        idsFound.add(requestSegmentDataList.get(j).getId());
                    }
                    logger.fine("\nTime Bucket " + i + " Result: \nstartTime: " + bucketStart + ", endTime: " + bucketEnd
                            + "\nids found: " + idsFound);
                }


                // Steps back one bucket, so 9000–9999 becomes 8000–8999, and the start is clamped
                // at startTime, which makes the oldest bucket shorter when the span is not a
                // multiple of the bucket size. The bounds move before the break check, so after
                // the loop bucketEnd is the end of the first bucket not searched.
                bucketEnd = bucketEnd - timeBucketMillis ;
                bucketStart = Math.max(bucketStart - timeBucketMillis, startTime);

                // No point in looking for more RSDs if retrieved was enough
                if (requestSegmentDataList.size() >= rsdFilter.getMaxRows()) {
                    break;
                }
                // Example: with maxRows 100 and 30 rows from the first bucket, the next bucket
                // asks for 70. A bucket that adds nothing keeps the previous limit.
                if (requestSegmentDataList.size() > prevFetchedTotal) {
                    iterationMaxRows = Math.max(rsdFilter.getMaxRows() - requestSegmentDataList.size(), 0);
                    prevFetchedTotal = requestSegmentDataList.size();
                }
            }

        }
        // i counts the buckets actually queried; it is below numBuckets when the break or the
        // deadline stopped the loop.
        if (logger.isLoggable(Level.INFO))
            logger.info("filled " + i + " buckets with " + requestSegmentDataList.size() + " RSDs");

        // Update server-cursor if it is provided
        if(responseHandle != null && (requestSegmentDataList.size() >=  rsdFilter.getMaxRows() || i < numBuckets)) {
            ServerCursor serverCursor = responseHandle.getServerCursor();

            // For a full list the scroll id is the last row's start time. Otherwise it is
            // bucketEnd, for example 6999 after three 1000 ms buckets counted back from 9999, so
            // the next page resumes at the first unsearched bucket.
            long scrollId = requestSegmentDataList.size() >= rsdFilter.getMaxRows() ?
                    requestSegmentDataList.get(requestSegmentDataList.size() - 1).getServerStartTime():
                    bucketEnd;
            serverCursor.setScrollId(scrollId);

            if(requestSegmentDataList.size() > 0) {
                //populate idsToDeDuplicate list
                Set<Long> dedupIds = new LinkedHashSet<>();

                //iterate and add ids to idsToDeDuplicate list as long as we get RSDs with the same ts_ms in descending order
                //(i.e max timestamp present in resultset)
                for(int j = requestSegmentDataList.size() - 1; j >= 0; j--) {
                    // Only trailing rows whose start time equals the scroll id are added. After a
                    // deadline stop the rows found lie in searched buckets that end after
                    // bucketEnd, so the set stays empty.
                    if (requestSegmentDataList.get(j).getServerStartTime() == serverCursor.getScrollId())
                        dedupIds.add(requestSegmentDataList.get(j).getId());
                    else
                        break;
                }
                serverCursor.setIdsToDeDuplicate(ArrayUtils.toPrimitive(dedupIds.toArray(new Long[]{})));
                if (logger.isLoggable(Level.FINE)){
                    logger.fine("Updating serverCursor to " + "[ " + serverCursor.toString() + " ]");
                }
            }
        }
        return requestSegmentDataList;
    }

    private void completeRSDs(RequestSegmentDataFilter rsdFilter, List<RequestSegmentData> results) {
        // With none of snapshots, properties or exit calls requested, the rows are returned as
        // they came, and the archived flag below is not set either.
        if (!rsdFilter.isNeedSnaphotData() && !rsdFilter.isNeedProps() && !rsdFilter.isNeedExitCalls())
            return;

        long startTime = rsdFilter.getRangeSpecifier().getTimeRange().getStartTime().getTime();
        long endTime = rsdFilter.getRangeSpecifier().getTimeRange().getEndTime().getTime();

        // Append the requested details (snapshots, properties, exit calls) to the RSDs
        try (Handle handle = dbi.open()) {
            // RSDAppender loads the requested details for these rows within the same time range
            // the search used, reading through a shard 0 handle.
            RSDAppender appender = new RSDAppender(handle, rsdFilter);
            appender.append(results, startTime, endTime);
        }

        // Set flag for archived requests
        RequestMemoryDataStore requestMemoryDataStore = RequestMemoryDataStore.getMemoryDataStore();
        // Each row is marked archived if the in-memory store says so, and any snapshot with a
        // positive original length is decoded from its compressed binary form in place.
        for (RequestSegmentData requestSegmentData : results) {
            if (requestMemoryDataStore.isArchived(requestSegmentData.getId())) {
                requestSegmentData.setArchived(true);
            }
            // now deal in the snapshot conversions
            TransactionSnapshotData snapshot = requestSegmentData.getSnapshotData();
            if (snapshot != null && snapshot.getOriginalLength() > 0 ) {
                // if dotnet-agent, the original snapshot will be in proprietary format, and not in Java serialized the way Java SnapshotConverter
                // deflate and read method expects
                boolean isDotNET = requestSegmentData.getDotnetProperty() != null && requestSegmentData.getDotnetProperty().length > 0;
                try
                {
                    if (isDotNET) {
                        requestSegmentData.setSnapshotData(ProtobufRSDConvertor.inflateAndReadSnapshotFromBinary(snapshot));
                    } else {
                        requestSegmentData.setSnapshotData(SnapshotConverter.inflateAndReadSnapshotFromBinary(snapshot));
                    }
                    if(requestSegmentData.getSnapshotData()!=null)
                    {
                        // The call-graph root's wait and block times become the RSD's totals;
                        // without a root those fields keep their values.
                        CallGraph callGraph = requestSegmentData.getSnapshotData().getCallGraph();
                        if(callGraph != null && callGraph.getRoot() != null) {
                            requestSegmentData.setTotalWaitTime(callGraph.getRoot().getWaitTime());
                            requestSegmentData.setTotalBlockTime(callGraph.getRoot().getBlockTime());
                        }
                    }
                }
                catch (DataFormatException | IOException | ClassNotFoundException e)
                {
                    // A snapshot that fails to decode is dropped, and the RSD stays in the results
                    // without snapshot data instead of failing the whole search.
                    logger.log(Level.SEVERE, "Error converting RSD SnapshotData, id=" + requestSegmentData.getId() + ", isDotNet=" + isDotNET, e);
                    requestSegmentData.setSnapshotData(null);
                }
            }
        }
    }

    /**
     * Gets request segment data - depending on the parameters set on the rsdFilter
     * @param rsdFilter Parameters for the search
     * @return Returns the found RSDs. Includes only the requested elements in the input rsdFilter
     * (e.g., exitCalls, snapshots, props)
     */
    RequestSegmentData[] getRSDsOptimizedHelper(RequestSegmentDataFilter rsdFilter, ResponseHandle handle)
    {
        // An inverted range gives an empty array; equal start and end times pass this check.
        if(rsdFilter.getRangeSpecifier().getTimeRange().getStartTime().after(rsdFilter.getRangeSpecifier().getTimeRange().getEndTime())) {
            logger.severe("endTime is earlier than startTime!");
            return new RequestSegmentData[]{};
        }
        long timeBucketMillis = configurationManager.getRequestDataQueryTimeBucketSizeInMillis();

        List<RequestSegmentData> result;
        // Bucketing needs a response handle for its cursor, a positive bucket size and a range
        // longer than one bucket. Example: a one-hour range with a ten-minute bucket and a handle
        // is bucketed, while the same range with no handle runs as one query.
        if (handle != null &&  timeBucketMillis > 0 && rsdFilter.getRangeSpecifier().getTimeRange().calculateDuration() > timeBucketMillis) {
            result = getRSDsFromDBUsingTimeBucketing(rsdFilter, handle);
        } else {
            result = getRSDsFromDB(rsdFilter, handle);
        }
        if (logger.isLoggable(Level.FINE)){
            logger.fine("Found " + (result != null ? result.size() : 0) + " RSDs.");
        }
        if (result == null || result.size() == 0)
            return new RequestSegmentData[]{};


        // Once the objects are returned from DB, fill in the requested details
        long startTime = System.currentTimeMillis();
        completeRSDs(rsdFilter, result);
        // The time spent adding details is reported on its own, apart from the total for the
        // search.
        AgentReportingHelper.reportAverageMetric(GET_RSDS_OPTIMIZED_HELPER_COMPLETE_RSDS_TOTAL_TIME, System.currentTimeMillis() - startTime);

        if (rsdFilter.isNeedExitCalls())
        {
            // Exit calls are merged only after completeRSDs has loaded them; the filter decides
            // whether async end exits are kept.
            RequestSegmentDataUtil.mergeAsyncExitsInRSDs(result, rsdFilter.isPreserveAsyncEndExits());
        }

        return result.toArray(new RequestSegmentData[]{});
    }

    public RequestSegmentData[] getRSDsOptimized(RequestSegmentDataFilter rsdFilter, ResponseHandle handle)
    {
        long startTime = System.currentTimeMillis();
        final TimeRangeSpecifier originalTRS = rsdFilter.getRangeSpecifier();
        // Validation may return a corrected range; the caller's original object is kept so it can
        // be put back on the filter before returning.
        final TimeRangeSpecifier validTRS = ValidationUtils.validateTimeRangeSpecifier(rsdFilter.getRangeSpecifier());
        if(validTRS != null) {
            rsdFilter.setRangeSpecifier(validTRS);
            logger.fine("Following TRS will be used for search.\nTRS given:\n" + (originalTRS!=null ? originalTRS.toString():"null") + "\nTRS being used:\n" + validTRS.toString());

            long originalStartId = -1, originalEndId = -1;
            // On a scroll request the range is narrowed to end at the cursor's scroll id, and the
            // request-id bounds are set to -1 for the search; both are restored afterwards.
            if(rsdFilter.isRsdScrollIdSet()){
                originalStartId = rsdFilter.getStartingRequestId();
                originalEndId = rsdFilter.getEndRequestId();

                // narrow the time range to end at the server cursor's scroll id
                TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
                timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
                timeRangeSpecifier.setStartTime(new Date(rsdFilter.getRangeSpecifier().getTimeRange().getStartTime().getTime()));
                timeRangeSpecifier.setEndTime(new Date(rsdFilter.getServerCursor().getScrollId()));
                rsdFilter.setRangeSpecifier(timeRangeSpecifier);

                rsdFilter.setStartingRequestId(-1);
                rsdFilter.setEndRequestId(-1);
                if (logger.isLoggable(Level.FINE)){
                    logger.fine("ServerCursor is given. TimeRangeSpecifier updated from " + "[ " + validTRS.toString()
                            + " ]" + " to " + "[ " + timeRangeSpecifier.toString() + " ]");
                }
            }

            // A non-positive row limit is replaced by the controller default. This change is not
            // undone before returning, so the caller's filter keeps the default.
            if( rsdFilter.getMaxRows() <= 0 ) {
                rsdFilter.setMaxRows(ControllerFlags.getInstance().getDefaultMaxRowsForRSDRetrieval());
            }
            RequestSegmentData[] result;
            long loadStartTime = System.currentTimeMillis();
            // The overview check runs first, then the by-id check. Both need read optimization
            // enabled, no response handle and a non-archived filter, and anything else goes to the
            // database path.
            if (this.isSnapshotOverviewRequest(rsdFilter, handle))
            {
                result = getSnapshotFromCache(rsdFilter);
                AgentReportingHelper.reportAverageMetric(GET_RSDS_OPTIMIZED_SNAPSHOT_OVERVIEW_REQUEST_TOTAL_TIME, System.currentTimeMillis()- loadStartTime);
            } else if (this.isRSDByIdRequest(rsdFilter, handle))
            {
                // Only the single request id is looked up in the cache; an empty Optional gives an
                // empty array.
                Optional<RequestSegmentData> cacheResult = GuiceEJBInjectorHolder.getInjector().getInstance(SnapshotReadOptimizationCache.class).getRSD(rsdFilter.getReqIds()[0], rsdFilter.getRangeSpecifier());
                result = cacheResult.map(requestSegmentData -> new RequestSegmentData[]{requestSegmentData}).orElseGet(() -> new RequestSegmentData[]{});
                AgentReportingHelper.reportAverageMetric(GET_RSDS_OPTIMIZED_RSD_BY_ID_REQUEST_TOTAL_TIME, System.currentTimeMillis()- loadStartTime);
            } else {
                result = getRSDsOptimizedHelper(rsdFilter, handle);
                AgentReportingHelper.reportAverageMetric(GET_RSDS_OPTIMIZED_HELPER_TOTAL_TIME, System.currentTimeMillis()- loadStartTime);
            }

            // Undoes the range and id changes. The id bounds are put back only when the scroll
            // flag is set, the same condition under which they were cleared.
            rsdFilter.setRangeSpecifier(originalTRS);
            if(rsdFilter.isRsdScrollIdSet()) {
                rsdFilter.setStartingRequestId(originalStartId);
                rsdFilter.setEndRequestId(originalEndId);
            }
            AgentReportingHelper.reportAverageMetric(GET_RSDS_OPTIMIZED_TOTAL_TIME, System.currentTimeMillis()- startTime);
            return result;
        } else {
            // This is to avoid NPEs at further stages.
            logger.warning("Given TRS had invalid values for startTime " + originalTRS.getTimeRange().getStartTime() + " and endTime " + originalTRS.getTimeRange().getEndTime() + ", returning empty result.");
            return new RequestSegmentData[]{};
        }
    }

    /**
     * Serves an overview from SnapshotReadOptimizationCache using the filter's first GUID; a cache
     * miss gives an empty array.
     */
    private RequestSegmentData[] getSnapshotFromCache(RequestSegmentDataFilter rsdFilter)
    {
        final Optional<ArrayList<RequestSegmentData>> optional = GuiceEJBInjectorHolder.getInjector().getInstance(SnapshotReadOptimizationCache.class).getSnapshot(rsdFilter.getGuids()[0], rsdFilter.getRangeSpecifier());
        if (!optional.isPresent()){
            return new RequestSegmentData[]{};
        }

        final ArrayList<RequestSegmentData> snapshot = optional.get();

        // First-in-chain requests get a single RSD: the last cached entry is tried first, then the
        // list is scanned from its start for the first flagged entry, and an empty array is
        // returned when none is flagged.
        if (rsdFilter.isFirstInChain())
        {
            RequestSegmentData candidate = snapshot.get(snapshot.size()-1);
            if (!candidate.isFirstInChain())
            {
                candidate = snapshot.stream().filter(RequestSegmentData::isFirstInChain).findFirst().orElse(null);
                if (candidate == null)
                {
                    logger.info("SnapshotCache. No FirstInChain RSD found for the snapshot with GUID: " + rsdFilter.getGuids()[0]);
                    return new RequestSegmentData[]{};
                }
            }
            return new RequestSegmentData[]{candidate};
        }

        // Otherwise the whole cached list is returned, cut to maxRows. Example: 12 cached entries
        // with maxRows 10 return entries 0 to 9.
        RequestSegmentData[] result  = Iterables.toArray(snapshot, RequestSegmentData.class);
        if(result.length > rsdFilter.getMaxRows()){
            result = Arrays.copyOfRange(result, 0, rsdFilter.getMaxRows());
        }
        return result;
    }

    public boolean isRSDByIdRequest(RequestSegmentDataFilter rsdFilter, ResponseHandle handle){
        // Selects the by-id cache path: one request id, snapshot data requested, no paging handle,
        // not archived and read optimization enabled.
        return ControllerFlags.getInstance().isSnapshotReadOptimizationEnabled()
                && rsdFilter.getReqIds() != null
                && rsdFilter.getReqIds().length == 1
                && rsdFilter.isNeedSnaphotData()
                && handle == null
                && !rsdFilter.isArchived();
    }

    /**
     * Checks if the request is a snapshot overview request
     * @param rsdFilter filter
     * @param handle handle
     * @return return true if filter contains only GUID filter
     */
    public boolean isSnapshotOverviewRequest(RequestSegmentDataFilter rsdFilter, ResponseHandle handle){
        // Unlike the by-id check this does not require snapshot data. On this path only the GUID,
        // range, first-in-chain flag and maxRows of the filter are used.
        return ControllerFlags.getInstance().isSnapshotReadOptimizationEnabled()
                && rsdFilter.getGuids() != null
                && rsdFilter.getGuids().length == 1
                && handle == null
                && !rsdFilter.isArchived();
    }

    /**
     * Counts requests in the in-memory store: one total when no user experience is given,
     * otherwise one count per experience in the given order. Example: ["A", "B"] gives two counts,
     * each taken with the filter narrowed to that one experience.
     */
    public int[] getRequestCount(RequestSegmentDataFilter filter) {
        RequestMemoryDataStore store = RequestMemoryDataStore.getMemoryDataStore();
        String[] userExperiences = filter.getUserExperience();
        final int[] counts;
        if(userExperiences == null || userExperiences.length == 0) {
            counts = new int[1];
            counts[0] = store.countCachedRequests(filter);
        } else {
            counts = new int[userExperiences.length];
            int pos = 0;
            for (String exp : userExperiences) {
                filter.setUserExperience(new String[]{exp});
                counts[pos] = store.countCachedRequests(filter);
                pos++;
            }
        }
        // Puts back the caller's array, so the filter ends as it started after the per-experience
        // narrowing.
        filter.setUserExperience(userExperiences);
        return counts;
    }

    public Map<String,RequestSegmentDataEndToEndData> getE2EDataForGUIDs(final Set<String> guids, final TimeRangeSpecifier trs) throws InternalServerException
    {
        // A null or empty GUID set gives null, not an empty map.
        if(guids==null || guids.isEmpty()) {
            return null;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("GUID set size for : " + guids.size());
        }
        // GUIDs are spliced into the text through the IN list, while the time bounds and row limit
        // are bound as parameters.
        String query =
                "SELECT P.name, P.prop_num, P.prop_str FROM requestdata_properties P FORCE INDEX (name_val)" +
                        " WHERE P.type = 'End To End Latency' AND P.name IN <GUID_IN>" +
                        " AND P.ts_ms >= ? AND P.ts_ms <= ?" +
                        " LIMIT ?";

        query = RequestDataSQLQueryGenerator.replaceWithArchivedQuery(false,query);

        String inClause = PerfDataUtils.getInClause(guids.toArray(new String[guids.size()]));
        query = PerfDataUtils.strReplace(query, "<GUID_IN>", inClause);
        TimeRangeSpecifier validTRS = ValidationUtils.validateTimeRangeSpecifier(trs);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Executing query to get E2E data from properties table: " + query);
        }

        ResultSet rs = null;
        PreparedStatement stmt = null;
        Connection conn = null;
        Map<String,RequestSegmentDataEndToEndData> stringRSDE2EDataMap = new HashMap<>();
        // Each shard is queried over its own connection; a GUID found on several shards keeps the
        // values from the last one read.
        for(int shardId=0; shardId<shardConn.getShardSize();++shardId) {
            try {
                DataSource shardDS = shardConn.getShardDataSource(shardId);
                conn = shardDS.getConnection();
                stmt = conn.prepareStatement(query);
                stmt.setLong(1, validTRS.getTimeRange().getStartTime().getTime());
                stmt.setLong(2, validTRS.getTimeRange().getEndTime().getTime());
                // The limit is the number of GUIDs, so three GUIDs allow at most three rows for
                // each LIMIT in the query.
                stmt.setLong(3, guids.size());

                // the same time range and limit are bound again for the second part of the query
                stmt.setLong(4, validTRS.getTimeRange().getStartTime().getTime());
                stmt.setLong(5, validTRS.getTimeRange().getEndTime().getTime());
                stmt.setLong(6, guids.size());

                stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
                long t1 = ClockUtils.getCurrentTime();
                rs = stmt.executeQuery();
                long t2 = ClockUtils.getCurrentTime();
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Time taken in ms to query E2E metrics for GUIDs: " + (t2 - t1));
                }

                while (rs.next()) {
                    try {
                        String guid = rs.getString(1);
                        Long e2ELatency = rs.getLong(2);
                        String e2EExp = rs.getString(3);

                        // Column 2 is the latency and column 3 its experience string. A row that
                        // throws while being read is skipped, and the loop continues.
                        stringRSDE2EDataMap.put(guid, new RequestSegmentDataEndToEndData(e2ELatency, e2EExp));
                    } catch (Exception ignored) {
                    }
                }
            } catch (MySQLTimeoutException te){
                // The driver's timeout exception is caught before SQLException so a timeout gets
                // its own message. Any failure on a shard ends the whole call with an
                // InternalServerException.
                throw new InternalServerException(" Query execution timed out ", te);
            }catch (SQLException ex) {
                throw new InternalServerException("Possible query TIMEOUT after query ran for too long", ex);
            } catch (Exception ex) {
                throw new InternalServerException("Unexpected exception occurred while getting E2E metrics", ex);
            } finally {
                // The statement, result set and connection are closed after each shard, whether it
                // succeeded or failed.
                PerfDataUtils.close(stmt, rs);
                PerfDataUtils.close(conn);
            }
        }
        return stringRSDE2EDataMap;
    }

    public long[] getIdsFromGuids(String[] requestGuids) throws InternalServerException {
        // Resolves request GUIDs to summary ids across all shards. The set removes duplicates, so
        // the returned order is not defined.
        Set<Long> result = new HashSet<>();

        String sql = "SELECT id FROM requestdata_summary WHERE guid IN <IN> ";

        // GUIDs are spliced into the SQL text through the IN clause, and no parameters are bound
        // on the statement.
        String inClause = PerfDataUtils.getInClause(requestGuids);
        sql = PerfDataUtils.strReplace(sql, "<IN>",  inClause);
        sql = RequestDataSQLQueryGenerator.replaceWithArchivedQuery(false,sql);

        ResultSet rs = null;
        PreparedStatement stmt = null;
        Connection conn = null;
        if(logger.isLoggable(Level.FINE))
            logger.fine("SNAPSHOT RETRIEVE: get IDS from GUID SQL is: " + sql);

        for(int shardID=0; shardID<shardConn.getShardSize();++shardID) {
            try {
                DataSource shardDS = shardConn.getShardDataSource(shardID);
                conn = shardDS.getConnection();
                stmt = conn.prepareStatement(sql);
                stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
                rs = stmt.executeQuery();
                while (rs.next()) {
                    long id = rs.getLong(1);
                    result.add(id);
                }
            } catch (MySQLTimeoutException te){
                throw new InternalServerException(" Query execution timed out ", te);
            }catch (SQLException ex) {
                throw new InternalServerException("Possible query TIMEOUT after query ran for too long", ex);
            } catch (Exception ex) {
                throw new InternalServerException("Unexpected exception occurred while converting guids to ids for requests: " +
                        "(" + Arrays.toString(requestGuids) + ") ", ex);
            } finally {
                PerfDataUtils.close(stmt, rs);
                PerfDataUtils.close(conn);
            }
        }

        long[] ids;
        ids = new long[result.size()];
        Long[] longIds = result.toArray(new Long[result.size()]);

        // Unboxes the id set into a long[]; GUIDs with no matches give an empty array.
        for(int pos=0;pos<ids.length;++pos) {
            ids[pos] = longIds[pos].longValue();
        }
        return ids;
    }

    /**
     * Get all the archived requests.
     * @param result Empty set to fill up all the archived request IDs.
     */
    public void getArchivedRequestIds(Set<Long> result) {
        // Reads the whole archive summary table with no filter.
        String sql = "SELECT id FROM requestdata_archive_summary ";

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getting archived requests Ids: " + sql);
        }

        // Only the first list of the returned array is added, and the caller's set is not cleared
        // first, so earlier contents remain.
        ArrayList<Long>[] res = shardConn.executeSqlQueryOnAllShards(sql, 1, Integer.MAX_VALUE, 0);
        result.addAll(res[0]);
    }

}
