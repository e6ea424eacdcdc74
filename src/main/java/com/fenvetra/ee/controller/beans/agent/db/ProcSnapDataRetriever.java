/*
 * Reads process snapshots and their summaries from sharded MySQL tables. Each query runs against
 * the live and archive tables together through a UNION, unless only archived data is wanted. A
 * single snapshot is fetched by id from the shard chosen by id modulo the shard count, or by guid
 * from every shard, and readProcessSnapshot decodes it from joined summary, BT call, property and
 * allocation rows. Summary searches first try narrowed time windows. They then pick candidate ids
 * from the in-memory store or from id-only queries on the summary and property tables, load the
 * matching rows on all shards in parallel and merge them by ascending id. The static query
 * timeout, diagnostics hook and throttler are shared by every instance.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.eventsvc.sql.ValidationUtils;
import com.appdynamics.platform.RequestOrigin;
import com.google.common.annotations.VisibleForTesting;
import com.mysql.cj.jdbc.exceptions.MySQLTimeoutException;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessAllocationGraphData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessCallGraphData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotBTCalls;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.annotation.Nullable;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.snapshot.SnapshotConverter;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.concurrent.RateThrottler;
import com.fenvetra.ee.util.concurrent.RateThrottlerAction;
import com.fenvetra.ee.util.concurrent.RateThrottlerResponse;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;

/** Retrieves Process SNAPShot Requests [snapshots], aka ProcSnaps */
public class ProcSnapDataRetriever
{
    /**
     * Supplies the shard count and the data source for each shard; every database query in this
     * class goes through it.
     */
    protected PerfDataConnection shardConn;

    /**
     * In-memory request store consulted for cached request ids, the retention period, the latest
     * request time and archived flags.
     */
    private final IRequestMemoryDataStore store;

    /**
     * Timeout in seconds, read once from ControllerFlags when the class loads. It applies when
     * per-request timeouts are off and is handed to the parallel shard tasks. Multiplied by 1000,
     * it is also the wall-clock budget of the id-gathering loop.
     */
    private static volatile int queryTimeout = ControllerFlags.getInstance().getQueryTimeoutInSeconds();

    protected final Logger logger;
    /**
     * Decides whether a failed parallel summary query may start an asynchronous SQL diagnosis;
     * when the decision is THROTTLE, the error message says that no diagnostics were captured.
     */
    private static final RateThrottler DIAGNOSTICS_RATE_THROTTLER = new RateThrottler(1L, 5000L);

    static
    {
        // Installed once at class load, so that SqlDiagnostics can diagnose failed summary queries
        // through the MySQL hook before any instance runs a query.
        SqlDiagnostics.setDiagnosticHook(MySqlDiagnosticHook.INSTANCE);
    }

    /**
     * Production constructor; it uses the shared ProcSnapMemoryDataStore instance as the request
     * store.
     */
    ProcSnapDataRetriever(PerfDataConnection shardConn, Logger logger)
    {
        this.shardConn = shardConn;
        this.logger = logger;
        this.store = ProcSnapMemoryDataStore.getMemoryDataStore();
    }

    /**
     * Lets tests supply their own request store instead of the shared one.
     */
    @VisibleForTesting
    ProcSnapDataRetriever(PerfDataConnection shardConn,
                          IRequestMemoryDataStore store, Logger logger)
    {
        this.shardConn = shardConn;
        this.logger = logger;
        this.store = store;
    }

    /**
     * Renames every process_snapshot_ table prefix to process_snapshot_archive_. With archivedOnly
     * the query runs against the archive tables alone. Otherwise the live and archive queries are
     * each wrapped in parentheses and joined by UNION, so every ? placeholder appears twice and
     * callers must bind it twice. For example, SELECT id FROM process_snapshot_summary becomes
     * (SELECT id FROM process_snapshot_summary) UNION (SELECT id FROM
     * process_snapshot_archive_summary).
     */
    private static String replaceWithArchivedQuery(boolean archivedOnly, String sql)
    {
        String archivedSql = PerfDataUtils.strReplace(sql,
                                                      "process_snapshot_",
                                                      "process_snapshot_archive_");
        if (archivedOnly)
        {
            sql = archivedSql;
        }
        else
        {
            sql = "(" + sql + ")\n" +
                    "UNION\n" +
                    "(" + archivedSql + ")";
        }
        return sql;
    }


    /**
     * Get min and max time stamps of request data
     */
    long[] getProcessSnapshotStats() throws InternalServerException
    {
        // Reads only the live summary table, so archived snapshots do not widen the returned
        // range.
        long[] result = shardConn.executeMinMaxQuery("SELECT min(ts_ms), max(ts_ms) FROM process_snapshot_summary ");
        return result;
    }

    private int executeCountQuery(String sql) throws InternalServerException
    {
        // The long count from the shard connection is narrowed to int for the callers.
        long count = shardConn.executeCountQuery(sql);
        return (int)count;
    }

    public int getRequestDataCount(long appId) throws InternalServerException
    {
        // Counts the live summary rows of one application; archive tables are not included.
        return executeCountQuery ("SELECT count(*) FROM process_snapshot_summary  " +
                "WHERE application_id = " + appId);
    }

    public int getRequestPropertiesCount() throws InternalServerException
    {
        // Counts every live property row, with no application or time filter.
        return executeCountQuery ("SELECT count(*) FROM process_snapshot_properties ");
    }

    /**
     * Checks if a request snapshot with the given ID exists, is after the given timestamp - startTime, and has an end time <= endTime
     *
     * @param id
     * @param trs TimeRangeSpecifier with a Timerange
     * @return
     * @throws InternalServerException
     */
    private boolean checkIfDataExists(String query, long id, TimeRangeSpecifier trs) throws InternalServerException
    {
        // The snapshot's home shard is its id modulo the shard count; for example, id 1005 with 4
        // shards goes to shard 1. The query must take the id, the start in ms and the end in ms as
        // parameters in that order, and must return a count in its first column.
        int shardID = (int)(id % shardConn.getShardSize());
        DataSource shardDS = shardConn.getShardDataSource(shardID);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = shardDS.getConnection();

            stmt = conn.prepareStatement(query);
            stmt.setLong(1, id);
            stmt.setLong(2, trs.getTimeRange().getStartTime().getTime());
            stmt.setLong(3, trs.getTimeRange().getEndTime().getTime());
            // With per-request timeouts on, the flag is read fresh on every call; otherwise the
            // static value read at class load applies. Each direct query in this class makes the
            // same choice.
            if (RequestOrigin.isRequestTimeOutEnabled())
            {
                stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
            }
            else
            {
                stmt.setQueryTimeout(queryTimeout);
            }
            rs = stmt.executeQuery();
            if (rs == null)
            {
                return false;
            }
            // A count query yields one row, so that row's value decides: any non-zero count means
            // the snapshot exists within the range.
            rs.first();
            return rs.getLong(1) != 0;
        }
        catch (MySQLTimeoutException te)
        {
            // The MySQL timeout subclass is caught first so it gets its own message; any other SQL
            // failure is reported as a possible timeout.
            throw new InternalServerException(" Query execution timed out ", te);
        }
        catch (SQLException e)
        {
            throw new InternalServerException("Possible query TIMEOUT after query ran for too long", e);
        }
        finally
        {
            // Statement and result set are closed before the connection, on success and on failure
            // alike.
            PerfDataUtils.close(stmt, rs);
            PerfDataUtils.close(conn);
        }
    }

    /**
     * Checks if a request snapshot with the given ID exists, is after the given timestamp - startTime, and has an end time <= endTime
     *
     * @param id
     * @param trs TimeRangeSpecifier that contains a TimeRange
     * @return
     * @throws InternalServerException
     */
    public boolean checkProcSnapDataExists(long id, TimeRangeSpecifier trs) throws InternalServerException
    {
        // An invalid time range yields false with a warning, not an exception.
        TimeRangeSpecifier validTRS = ValidationUtils.validateTimeRangeSpecifier(trs);
        if (validTRS == null)
        {
            logger.warning("Given TRS had invalid values for startTime " + trs.getTimeRange().getStartTime() + " and endTime " + trs.getTimeRange().getEndTime() + ", returning false.");
            return false;
        }

        // The shared memory store, not the store field, decides whether the archive summary table
        // or the live one is queried.
        if (ProcSnapMemoryDataStore.getMemoryDataStore().isArchived(id))
        {
            return checkIfDataExists("select count(*) FROM process_snapshot_archive_summary S " +
                            "WHERE S.id = ? AND S.ts_ms >= ? AND S.ts_ms <= ? LIMIT 1",
                    id, validTRS);
        }
        else
        {
            return  checkIfDataExists("select count(*) FROM process_snapshot_summary S " +
                            "WHERE S.id = ? AND S.ts_ms >= ? AND S.ts_ms <= ? LIMIT 1",
                    id, validTRS);
        }
    }

    private String addTimeStamp(TimeRangeSpecifier timeSpec, String sql)
    {
        // Each join placeholder becomes ' AND ( X.ts_ms >= start AND X.ts_ms <= end ) ' for its
        // table alias, or ' AND ( X.ts_ms > 0 ) ' when timeSpec is null. This keeps joined rows in
        // the same window as the summary row.
        sql = TimeClauseReplacer.replaceTimeClause(sql, "<ATIME>", "A", timeSpec);
        sql = TimeClauseReplacer.replaceTimeClause(sql, "<BTIME>", "B", timeSpec);
        sql = TimeClauseReplacer.replaceTimeClause(sql, "<PTIME>", "P", timeSpec);

        // A summary time filter is appended to the WHERE clause only when a range is given, so
        // callers must end their SQL with a condition that can take ' AND ( ... ) '. Example: a
        // range from 1000 to 2000 adds ' AND ( S.ts_ms >= 1000 AND S.ts_ms <= 2000 ) '.
        if (timeSpec != null)
        {
            sql = sql + " AND ( " +
                    TimeClauseReplacer.getTimeRangeClause("S", timeSpec.getTimeRange()) +
                    " ) ";
        }

        return sql;
    }

    /** Gets snapshot data for any entity for the given guid */
    public ProcessSnapshotData getProcSnapDataByGuid(String guid, TimeRangeSpecifier timeSpec) throws ServerException
    {
        // Starts with an empty snapshot; a guid found on no shard still ends as null through the
        // first-shard branch below.
        ProcessSnapshotData snap = new ProcessSnapshotData();
        // The LEFT JOINs keep the summary row when a snapshot has no BT calls, properties or
        // allocation data. Columns are read by position and must match readProcessSnapshot:
        // summary 1-11, call-graph length and blob 12-13, BT 14-18, properties 19-25, allocation
        // 26-29.
        String sql = "SELECT S.ts_ms, S.guid, S.id, S.node_id, S.application_component_id, S.application_id, S.summary, S.time_taken_millis, S.cpu_time_taken_millis, S.local_id,S.local_time " +
                ", original_length, snapshot_data " +
                ", B.ts_ms, B.request_id, B.bt_id, B.count, B.total_time " +
                ", P.ts_ms, P.request_id, P.type, P.name, P.value, P.prop_num, P.prop_str   " +
                ", A.ts_ms, A.request_id, A.allocation_data_length, A.allocation_graph_data  " +
                "FROM  process_snapshot_summary S   " +
                "LEFT JOIN  process_snapshot_bt_calls B  " +
                "ON (  B.request_id = S.id   " +
                "<BTIME> ) " +
                "LEFT JOIN  process_snapshot_properties P  " +
                "ON (  P.request_id = S.id   " +
                "<PTIME> ) " +
                "LEFT JOIN  process_snapshot_allocation_data A  " +
                "ON (  A.request_id = S.id   " +
                "<ATIME> ) " +
                "WHERE  S.guid = ? ";

        sql = addTimeStamp(timeSpec, sql);

        // The union repeats the guid placeholder, hence the two setString calls below. ORDER BY
        // guid is appended afterwards, so it sorts the combined result.
        sql = replaceWithArchivedQuery(false, sql);
        sql = sql + " ORDER BY guid";

        ResultSet rs = null;
        PreparedStatement stmt = null;
        Connection conn = null;
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine ("SNAPSHOT RETRIEVE: get process snapshot from GUID SQL is: " + sql);
        }

        // A guid does not name its shard, so every shard is queried in turn, each with its own
        // connection that is closed in finally.
        for (int shardID = 0; shardID < shardConn.getShardSize(); ++shardID)
        {
            try
            {
                DataSource shardDS = shardConn.getShardDataSource(shardID);
                conn = shardDS.getConnection();
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, guid);
                stmt.setString(2, guid);
                if (RequestOrigin.isRequestTimeOutEnabled())
                {
                    stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
                }
                else
                {
                    stmt.setQueryTimeout(queryTimeout);
                }
                rs = stmt.executeQuery();
                // Blob, BT calls and properties are all decoded, but only the first snapshot from
                // each shard's result is used.
                ProcessSnapshotData[] snaps = readProcessSnapshot(rs, true, true, true);
                // An empty shard 0 sets null, and an empty later shard keeps what was found
                // before. A later shard with a match replaces the earlier result, so the last
                // shard with a match wins.
                if (snaps.length == 0)
                {
                    // keep a snapshot already found on an earlier shard
                    if (shardID == 0)
                    {
                        snap = null;
                    }
                }
                else
                {
                    snap = snaps[0];
                }

            }
            catch (SQLException ex)
            {
                // An SQL failure on any shard aborts the whole lookup, and the remaining shards
                // are not queried.
                throw new InternalServerException("Possible query TIMEOUT after query ran for too long", ex);
            }
            catch (Exception ex)
            {
                throw new InternalServerException ("Unexpected exception occurred while querying snapshot", ex);
            }
            finally
            {
                PerfDataUtils.close(stmt, rs);
                PerfDataUtils.close(conn);
            }
        }

        // Sets the archived flag when the store lists the snapshot's id; a null result passes
        // through unchanged.
        markArchived(snap);
        return snap;
    }


    /** Gets snapshot data for any entity for the given ID */
    public ProcessSnapshotData getProcSnapDataById(long id,
                                                   TimeRangeSpecifier timeSpec) throws SQLException, ServerException
    {
        // Selects the same joined columns as the guid lookup, keyed by id instead of guid.
        String sql = "SELECT S.ts_ms, S.guid, S.id, S.node_id, S.application_component_id, S.application_id, S.summary, S.time_taken_millis, S.cpu_time_taken_millis, S.local_id,S.local_time " +
                ", original_length, snapshot_data " +
                ", B.ts_ms, B.request_id, B.bt_id, B.count, B.total_time " +
                ", P.ts_ms, P.request_id, P.type, P.name, P.value, P.prop_num, P.prop_str   " +
                ", A.ts_ms, A.request_id, A.allocation_data_length, A.allocation_graph_data  " +
                "FROM  process_snapshot_summary S   " +
                "LEFT JOIN  process_snapshot_bt_calls B  " +
                "ON (  B.request_id = S.id   " +
                "<BTIME> ) " +
                "LEFT JOIN  process_snapshot_properties P  " +
                "ON (  P.request_id = S.id   " +
                "<PTIME> ) " +
                "LEFT JOIN  process_snapshot_allocation_data A  " +
                "ON (  A.request_id = S.id   " +
                "<ATIME> ) " +
                "WHERE  S.id = ? ";

        sql = addTimeStamp(timeSpec, sql);

        // The union makes the id placeholder appear twice, so both parameters are bound to the
        // same id.
        sql = replaceWithArchivedQuery(false, sql);
        sql = sql + " ORDER BY id";
        ResultSet rs = null;
        PreparedStatement stmt = null;

        ProcessSnapshotData snap;
        // Only the id's home shard (id modulo shard count) is queried, unlike the guid lookup,
        // which scans every shard.
        int shardID = (int) (id % shardConn.getShardSize());
        DataSource shardDS = shardConn.getShardDataSource(shardID);
        Connection conn = shardDS.getConnection();
        try
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("SNAPSHOT RETRIEVE: get request data by id SQL is: " + sql);
            }
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, id);
            stmt.setLong(2, id);
            if (RequestOrigin.isRequestTimeOutEnabled())
            {
                stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
            }
            else
            {
                stmt.setQueryTimeout(queryTimeout);
            }
            rs = stmt.executeQuery();

            // Null means the id has no summary row in the live or archive table within the window.
            ProcessSnapshotData[] snaps = readProcessSnapshot(rs, true, true, true);
            if (snaps.length == 0)
            {
                snap = null;
            }
            else
            {
                snap = snaps[0];
            }
        }
        catch (SQLException ex)
        {
            throw new InternalServerException("Possible query TIMEOUT after query ran for too long", ex);
        }
        catch (Exception ex)
        {
            throw new InternalServerException ("Unexpected exception occurred while doing snapshot query", ex);
        }
        finally
        {
            PerfDataUtils.close(stmt, rs);
            PerfDataUtils.close(conn);
        }

        markArchived(snap);
        return snap;
    }

    private ProcessSnapshotDataSummary[] getShortDataRangeRSD(ProcessSnapshotFilter filter, int timeInMin) throws SQLException, IOException, DataFormatException, ClassNotFoundException, InternalServerException
    {
        // The filter's own TimeRange is changed in place for the duration of the query, and its
        // start time is restored afterwards.
        TimeRange range = filter.getRangeSpecifier().getTimeRange();
        long startTime = range.getStartTime().getTime();
        long endTime = range.getEndTime().getTime();
        long duration = endTime - startTime;

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("SNAPSHOT RETRIEVE: get short time range of duration: " + timeInMin);
        }

        // Narrowing happens only when a row cap is set and the range is longer than the window.
        // Example: a 2-hour range with a 15-minute window moves the start to the end minus 900000
        // ms, while a 10-minute range goes straight to returning null.
        if (filter.getMaxRows() > 0 && duration > timeInMin * 60 * 1000) // Duration > so many minutes in millis
        {
            long fakeStartTime = endTime - (timeInMin * 60 * 1000); // so many minutes in millis
            long oldStartTime = startTime;
            range.setStartTime(new Date(fakeStartTime));

            // Passes useCache as true, so the store is used when the narrowed filter is cacheable.
            ProcessSnapshotDataSummary[] requests = getProcessSnapshotsInternal(filter, true);

            range.setStartTime(new Date(oldStartTime));
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("SNAPSHOT RETRIEVE: from short time range, got: " + (requests == null ? 0 : requests.length));
            }
            // The narrow window counts only if it filled the requested number of rows; otherwise
            // null tells the caller to try a wider window or the full range.
            if (requests != null && requests.length >= filter.getMaxRows())
            {
                return requests;
            }
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("SNAPSHOT RETRIEVE: from short time range returning NULL");
        }
        return null;
    }


    /**
     * Get snapshot data summaries for a filter to reflect what the user wants.
     *
     * @param filter
     * @return
     */
    public ProcessSnapshotDataSummary[] getProcessSnapshots(ProcessSnapshotFilter filter) throws SQLException, IOException, DataFormatException, ClassNotFoundException, InternalServerException
    {
        // Answers in up to four stages and returns the first one that is enough. The first three
        // look back from the range end over 15 minutes, 4 hours and then the retention period, and
        // each must yield at least maxRows summaries. The last stage covers the whole range.
        ProcessSnapshotDataSummary[] requests;

        if (filter.getRangeSpecifier() != null)
        {
            TimeRange range = filter.getRangeSpecifier().getTimeRange();
            long startTime = range.getStartTime().getTime();
            long endTime = range.getEndTime().getTime();

            // Multiplied by 60 below, so the store's retention period is treated as hours when it
            // becomes the third window.
            int retentionHours = this.store.getRetentionPeriod();

            // An inverted range returns an empty array without any query.
            if (startTime > endTime)
            {
                this.logger.warning("internal error: request for RSD had invalid time range...." +
                        "start time is greater than end time!! start time=" + startTime + "; end time=" + endTime);
                return new ProcessSnapshotDataSummary[0];
            }

            int shortTimeInMin;

            //Short 15 min range:
            shortTimeInMin = 15;
            requests = getShortDataRangeRSD(filter, shortTimeInMin);
            if (requests != null)
            {
                return requests;
            }

            //Short 240 min range:
            shortTimeInMin = 4 * 60;
            requests = getShortDataRangeRSD(filter, shortTimeInMin);
            if (requests != null)
            {
                return requests;
            }

            // Check if it's in cache+active db (short retention window)
            shortTimeInMin = retentionHours * 60;
            requests = getShortDataRangeRSD(filter, shortTimeInMin);
            if (requests != null)
            {
                return requests;
            }

        }
        if (filter.getRangeSpecifier() != null)
        {
            // With a range, the final stage skips the cache and queries the database for the whole
            // range.
            requests = getProcessSnapshotsInternal(filter, false);
        }
        else
        {
            // might include asking the DB when all we have are properties and the cache doesn't have enough properties
            requests = getProcessSnapshotsInternal(filter, true);
            // Only an empty array from the cache, not null, triggers the direct database query.
            if (requests != null && requests.length == 0)
            {
                // nothing from the cache, query the DB directly
                requests = getProcessSnapshotsInternal(filter, false);
            }
        }
        if (logger.isLoggable(Level.FINE) && (requests != null))
        {
            logger.fine("found " + requests.length + " requests for filter: " + filter);
        }
        return requests;
    }

    /**
     * Entry point that starts minBehind at 0, the depth count for the one-minute step-back
     * retries.
     */
    ProcessSnapshotDataSummary[] getProcessSnapshotsInternal(ProcessSnapshotFilter filter, boolean useCache) throws SQLException, InternalServerException
    {
        // default min behind is zero
        return getProcessSnapshotsInternal(filter, useCache, 0);
    }

    /**
     * Finds candidate ids, then loads their summary rows. Ids come from the cache when the filter
     * is cacheable, and are narrowed there by property or non-cacheable summary queries. Otherwise
     * a loop queries summary and property ids and intersects them. Rows are then fetched from
     * every shard in parallel, merged by ascending id and trimmed to the newest maxRows. minBehind
     * counts the one-minute step-backs taken so far.
     */
    private ProcessSnapshotDataSummary[] getProcessSnapshotsInternal(ProcessSnapshotFilter filter, boolean useCache, int minBehind) throws SQLException, InternalServerException
    {

        boolean useCacheOnly = false;
        Set<Long> initialReqIds = null;

        // isCacheable receives the store's latest request time and retention period, so it can
        // judge whether the cache covers the filter's range.
        if (useCache && filter.isCacheable(store.getLatestRequestTime(), store.getRetentionPeriod()))
        {
            //todo: if asking for a lot of requests (filter.getStartingRequestId() > 50k?) but no request id range,
            //but with a lot of other criteria.... then just do the query, no point going for ever through the cache
            //as we will never return the full set.... if filter.startingRid < 20000 then use cache
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("REQUEST CACHE: isInCache = true");
            }

            initialReqIds = store.getCachedRequests(filter);

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("getting requests from cache, found " + (initialReqIds == null ? 0 : initialReqIds.size()) +
                        " request segments that match filter");
            }
            // An empty, non-null cache result is taken as a definite no-match and ends the search
            // early.
            if (initialReqIds != null && initialReqIds.size() == 0)
            {
                logger.info ("Found ZERO Snapshots in cache, returning empty set");
                return new ProcessSnapshotDataSummary[0];
            }
            // More ids than MAX_IDS_INLIST would make too large an IN list, so the cache result is
            // dropped and the database loop runs instead.
            if (initialReqIds != null && initialReqIds.size() > (MemoryDataStore.MAX_IDS_INLIST))
            {
                initialReqIds = null;
            }
        }


        // Property filters start with a page of 3000 ids because intersecting them can thin the
        // result; summary-only filters ask for exactly maxRows. Example: maxRows 50 without
        // properties gives a limit of 50, and 20 cached ids lower it to 20.
        int limit = 3000;
        if (!filter.hasProps())
        {
            limit = filter.getMaxRows();
        }

        if (initialReqIds != null && initialReqIds.size() < limit)
        {
            limit = initialReqIds.size();
        }

        Set<Long> summaryIds = initialReqIds;
        Set<Long> reqIds = initialReqIds;
        Set<Long> propIds = null;
        boolean propsFirst = true;

        boolean firstLoop = true;
        boolean bDone = false;

        long clockStartTime = ClockUtils.getCurrentTime();
        // With cached ids the loop below is skipped. Property criteria and non-cacheable summary
        // criteria are checked in the database against the cached id list, and each step narrows
        // reqIds. The result counts as cache-only only when neither kind of criteria applies.
        if (initialReqIds != null)
        {
            useCacheOnly = true;
            reqIds = initialReqIds;

            if (filter.hasProps())
            {
                useCacheOnly = false;
                propIds = getIds(filter, summaryIds, limit, "SELECT request_id FROM process_snapshot_properties P WHERE <WHERE_CLAUSE>  ");
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine ("getting request properties from cache, found " + (propIds == null ? 0 : propIds.size()) + " request segments that match filter");
                }
                reqIds = propIds;
            }
            if (filter.hasNonCacheableItems())
            {
                useCacheOnly = false;
                summaryIds = getSummaryRequestIds(filter, reqIds, limit);
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine ("getting non cacheable objects from DB ANDing with cached items, found " + (summaryIds == null ? 0 : summaryIds.size()) + " request segments that match filter");
                }
                reqIds = summaryIds;
            }
        }
        //while we have not filled out the amount we deserve
        while (initialReqIds == null && (reqIds == null || (reqIds.size() < filter.getMaxRows() && reqIds.size() < 1000000)))
        {
            // From the second pass on, the query order flips, the page size doubles and both id
            // sets start fresh. Example with properties: pass 1 uses limit 3000, properties first,
            // then summaries restricted to those ids. Pass 2 uses limit 6000, summaries first,
            // then properties restricted to those ids.
            if (!firstLoop)
            {
                propsFirst = !propsFirst;
                // multiply the limit again on 2nd loop or other loops
                limit *= 2;
                // reset for 2nd loop so we don't AND with null or take subsets if there aren't common items
                summaryIds = null;
                propIds = null;
            }
            firstLoop = false;

            // Summary-first pass: propIds is always null here because it is reset on each later
            // pass. So a result shorter than the limit means the summary table holds no more
            // matches, and no further pass could add any.
            if (!propsFirst)
            {
                // summary ids first, then props are ANDed with them
                summaryIds = getSummaryRequestIds(filter, propIds, limit);
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("getting requests directly from DB, found " + (summaryIds == null ? 0 : summaryIds.size()) + " request segments that match filter");
                }
                if (propIds == null)
                {
                    if (summaryIds != null && summaryIds.size() < limit)
                    {
                        // we don't have filters that can be AND'ed to appreciably reduce the count of items, done.
                        bDone = true;
                    }
                }
            }
            // Property ids are restricted to summaryIds when the summary side ran first. A short
            // result with no summary ids to AND against ends the loop in the same way.
            if (filter.hasProps())
            {
                propIds = getIds(filter, summaryIds, limit,  "SELECT request_id FROM process_snapshot_properties P WHERE <WHERE_CLAUSE>  ");
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("getting request properties directly from DB, found " + (propIds == null ? 0 : propIds.size()) + " request segments that match filter");
                }
                if (summaryIds == null)
                {
                    if (propIds != null && propIds.size() < limit)
                    {
                        // we don't have filters that can be AND'ed to appreciably reduce the count of items, done.
                        bDone = true;
                    }
                }
            }
            
            // Property-first pass: summaries are restricted to the property ids just found, or are
            // unrestricted when there is no property filter.
            if (propsFirst)
            {
                summaryIds = getSummaryRequestIds(filter, propIds, limit);
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("getting requests directly from DB, found " + (summaryIds == null ? 0 : summaryIds.size()) + " request segments that match filter");
                }
            }
            // Without properties the first summary query is final, so the loop always ends after a
            // single pass.
            if (filter.hasProps())
            {
                // the ids are the summaries intersected with the props, latest first
                reqIds = getLatestIds(summaryIds, propIds, filter.getMaxRows());
            }
            else
            {
                // only a summary filter - there is no need to be clever retrieving additional data
                reqIds = summaryIds;
                break; // out of while loop
            }

            if (bDone)
            {
                break;
            }

            // The loop's elapsed time is compared with queryTimeout converted to ms, and the ids
            // found so far are used once it is exceeded. Example: queryTimeout 30 allows 30000 ms.
            long clockTimeTaken = (ClockUtils.getCurrentTime() - clockStartTime);
            if (clockTimeTaken > (queryTimeout * 1000))
            {
                logger.info("Retrieving snapshots took too long: " + clockTimeTaken + " (ms) returning: " + (reqIds == null ? " zero " : reqIds.size()) + " snapshots so far");
                break;
            }
        }

        // No candidate ids means no rows, so the parallel fetch is skipped.
        if (reqIds == null || reqIds.size() <= 0)
        {
            return new ProcessSnapshotDataSummary[0];
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getting request segment objects from DB using " + reqIds.size() + " that were found ");
        }

        // Columns 12 and 13 are constants, so readProcessSnapshot's column positions still line up
        // while no blob is read; property columns then start at 14.
        TimeRangeSpecifier rangeSpecifier = filter.getRangeSpecifier();
        String inClause = PerfDataUtils.getInClause(reqIds);
        String sql = filter.isNeedProps() ?
        "SELECT S.ts_ms, S.guid, S.id, S.node_id, S.application_component_id, S.application_id, S.summary, S.time_taken_millis, S.cpu_time_taken_millis, S.local_id,S.local_time " +   //1 - 11
                ", 0,  'blob' " +                                  //12 - 13
                ", P.ts_ms, P.request_id, P.type, P.name, P.value, P.prop_num, P.prop_str    " +   //14 - 20
                "FROM  process_snapshot_summary S   " +
                "LEFT JOIN  process_snapshot_properties P  " +
                "ON (  P.request_id = S.id   " +
                "<PTIME> ) " +
                "WHERE  S.id IN <ID_IN> " :
        "SELECT S.ts_ms, S.guid, S.id, S.node_id, S.application_component_id, S.application_id, S.summary, S.time_taken_millis, S.cpu_time_taken_millis, S.local_id,S.local_time " +   //1 - 11
                ", 0,  'blob'  " +                                  //12 - 13
                "FROM  process_snapshot_summary S   " +
                "WHERE  S.id IN <ID_IN> " ;

        // Time clauses are inserted first, then the id list, then the archive union, so both
        // halves carry the same conditions. ORDER BY comes last so that it sorts the union.
        sql = addTimeStamp(rangeSpecifier, sql);
        sql = PerfDataUtils.strReplace(sql, "<ID_IN>", inClause);
        sql = replaceWithArchivedQuery(filter.isArchived(), sql);
        sql = sql + "ORDER BY id ";

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("SNAPSHOT RETRIEVE: sql to get snapshot is: " + sql);
        }

        // One task per shard, all sharing the same SQL, timeout and filter.
        List<GetProcSnapSummaryDataTask> tasks = new ArrayList<GetProcSnapSummaryDataTask>(shardConn.getShardSize());

        for (int shardPos = 0; shardPos < shardConn.getShardSize(); ++shardPos)
        {
            GetProcSnapSummaryDataTask task = new GetProcSnapSummaryDataTask(shardPos, sql, shardConn, queryTimeout, filter);
            tasks.add(task);
        }
        List<ProcessSnapshotDataSummary> requests = new ArrayList<ProcessSnapshotDataSummary>();
        try
        {
            // Each shard's list arrives ascending by id and is merged in, so the combined list
            // stays in ascending id order.
            Map< GetProcSnapSummaryDataTask, List<ProcessSnapshotDataSummary> > retMap = PerfDataUtils.executeTasksStopOnExecutionException(tasks);
            for (List<ProcessSnapshotDataSummary> localResult : retMap.values())
            {
                requests = sortRequests(requests, localResult);
            }
        }
        catch (ExecutionException e)
        {
            // When the task set fails, the failure is passed on to the caller.
            logger.severe (e.getMessage());
            e.printStackTrace();
            throw new InternalServerException("Failed to retrieve snapshot summaries in parallel", e);
        }


        //Keep only the last N requests.
        int skipCount;
        // Ascending order puts the newest ids at the end, so the tail is kept. Example: 7 rows
        // with maxRows 5 give a skipCount of 2 and keep positions 2 to 6, while maxRows 0 keeps
        // everything.
        limit = filter.getMaxRows();
        if (requests.size() < limit)
        {
            limit = requests.size();
        }
        if  (limit > 0)
        {
            skipCount = requests.size() - limit;

            // Keep the more recent segments.
            requests = requests.subList(skipCount, requests.size());
        }

        // When cached ids yield fewer rows than expected in a BEFORE_NOW range, the window is
        // shifted one minute earlier and the search is retried, at most 5 nested times. The log
        // calls this the cache being ahead of the bulk load. The original start and end are
        // restored afterwards.
        if (useCacheOnly && requests.size() < reqIds.size() && minBehind < 5 && filter.getRangeSpecifier().getType().equals(TimeRangeSpecifierType.BEFORE_NOW))
        {
            TimeRange range = filter.getRangeSpecifier().getTimeRange();
            long startTime = range.getStartTime().getTime();
            long endTime = range.getEndTime().getTime();

            long fakeStartTime = startTime - 60000; // 1 minute back
            long fakeEndTime = endTime - 60000; // 1 minute back

            range.setStartTime(new Date(fakeStartTime));
            range.setEndTime(new Date(fakeEndTime));

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("SNAPSHOT RETRIEVE: cache is ahead of bulk load, moving back time to: " + range);
            }
            ProcessSnapshotDataSummary[] newRequests = getProcessSnapshotsInternal(filter, true, minBehind + 1);
            range.setStartTime(new Date(startTime));
            range.setEndTime(new Date(endTime));

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("SNAPSHOT RETRIEVE: cache is ahead of bulk load, moving back one minute, got: " + (newRequests == null ? 0 : newRequests.length));
            }
            // The retry's result replaces this one, even when it holds fewer rows.
            return newRequests;
        }
        return requests.toArray(new ProcessSnapshotDataSummary[requests.size()]);
    }

    /**
     * Merges two lists, each ascending by id, into a new list without changing either input. On
     * equal ids the entry from requests comes first. Example: [1, 4, 9] and [2, 5] give [1, 2, 4,
     * 5, 9].
     */
    private List<ProcessSnapshotDataSummary> sortRequests(List<ProcessSnapshotDataSummary> requests, List<ProcessSnapshotDataSummary> newRequests)
    {
        ArrayList<ProcessSnapshotDataSummary> sortedRequests = new ArrayList<ProcessSnapshotDataSummary>();
        int innerPos = 0;
        for (ProcessSnapshotDataSummary request : requests)
        {
            for (;innerPos<  newRequests.size() && newRequests.get(innerPos).getId() < request.getId(); ++innerPos)
            {
                sortedRequests.add(newRequests.get(innerPos));                
            }
            sortedRequests.add(request);
        }

        for (; innerPos < newRequests.size(); innerPos++)
        {
            sortedRequests.add(newRequests.get(innerPos));
        }
        return sortedRequests;
    }

    /**
     * Unit of work for one shard in the parallel summary fetch. call runs the outer instance's
     * getProcSnapSummaryParallel with the shard, SQL, connection, timeout and filter captured at
     * construction. The superclass receives the failure message and the SEVERE level.
     */
    private class GetProcSnapSummaryDataTask extends ADTask<List<ProcessSnapshotDataSummary> >
    {
        private String sql;
        private int queryTimeout;
        PerfDataConnection shardConn;
        int shardID;
        ProcessSnapshotFilter filter;

        public GetProcSnapSummaryDataTask(int shardID, String sql, PerfDataConnection shardConn, int queryTimeout, ProcessSnapshotFilter filter)
        {
            super ("failed to retrieve RSD in parallel", Level.SEVERE);
            this.shardID = shardID;
            this.sql = sql;
            this.shardConn = shardConn;
            this.queryTimeout = queryTimeout;
            this.filter = filter;
        }

        @Override
        public List<ProcessSnapshotDataSummary> call() throws Exception
        {
            List<ProcessSnapshotDataSummary> result = getProcSnapSummaryParallel(this.shardID, this.sql, this.shardConn, this.queryTimeout, this.filter);
            return result;
        }
    }

    /**
     * Runs the prepared summary SQL on one shard and turns each decoded snapshot into its summary.
     * The SqlDiagnostics instance from get() is given the SQL first and is reset in finally, on
     * success and on failure alike.
     */
    private List<ProcessSnapshotDataSummary> getProcSnapSummaryParallel(int shardID, String sql, PerfDataConnection shardConn, int queryTimeout, RequestSegmentDataFilter filter)
        throws InternalServerException
    {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        DataSource shardDS = shardConn.getShardDataSource(shardID);
        Connection conn = null;
        SqlDiagnostics diagnostics = SqlDiagnostics.get();
        diagnostics.accumulate (sql);

        long startTime = System.currentTimeMillis();
        boolean fine = logger.isLoggable(Level.FINE);
        try
        {
            conn = shardDS.getConnection();
            stmt = conn.prepareStatement(sql);

            // A zero or negative timeout leaves the driver's default in place.
            if (queryTimeout > 0)
            {
                stmt.setQueryTimeout(queryTimeout);
            }
            if (fine)
            {
                logger.fine("SNAPSHOT RETRIEVE: About to execute query: " + sql);
            }
            rs = stmt.executeQuery();
            // No blob or BT columns are read here; properties are read only when the filter needs
            // them, matching the column set of the summary SQL.
            ProcessSnapshotData[] snaps = readProcessSnapshot(rs, false, false, filter.isNeedProps());
            List<ProcessSnapshotDataSummary> snapSummaryList = new ArrayList<ProcessSnapshotDataSummary>(snaps.length);
            for (ProcessSnapshotData snap : snaps)
            {
                snapSummaryList.add(snap.getProcessSnapshotDataSummary());
            }

            if (fine)
            {
                logger.fine("SNAPSHOT RETRIEVE: got snapshots, count: " + snaps.length + " on shard: " + shardID + " completed in (millis): " + (System.currentTimeMillis() - startTime));
            }
            // Archived flags are set on the decoded snapshots before the list is returned.
            markArchived(snaps);
            return snapSummaryList;
        } catch (SQLException ex)
        {
            // When the throttler allows it, an asynchronous diagnosis is started on the failing
            // shard and its id goes into the message; when throttled, the message says none was
            // captured. Either way, the elapsed ms and the query text go into the exception.
            RateThrottlerResponse response = DIAGNOSTICS_RATE_THROTTLER.decide();
            long timeTaken = System.currentTimeMillis() - startTime;

            String s = null;
            if (response.getAction() != RateThrottlerAction.THROTTLE)
            {
                String id = diagnostics.diagnoseAsync(new JavaLogger(logger), shardDS, queryTimeout);
                s = String.format("Possible query TIMEOUT. Time taken since query start (millis): %d. Issued async diagnosis %s. Query:%n%s",
                        timeTaken, id, sql);
            }
            else
            {
                s = String.format("Possible query TIMEOUT. " +
                        "Time taken since query start (millis): %d. " +
                        "No diagnostics will be captured for this query due to rate throttling. Query:%n%s",
                        timeTaken, sql);
            }
            throw new InternalServerException(s, ex);
        } catch (Exception ex)
        {
            long timeTaken = System.currentTimeMillis() - startTime;
            String s = String.format("Unexpected exception occurred while doing snapshot query parallel. Time taken since query start (millis): %d. Query:%n%s",
                    timeTaken, sql);
            throw new InternalServerException(s, ex);
        } finally
        {
            PerfDataUtils.close(stmt, rs);
            PerfDataUtils.close(conn);
            diagnostics.reset();
        }
    }

    /**
     * Builds a summary-id query from the filter, newest ids first and capped at limit. Without
     * cacheSet every filter criterion applies. With cacheSet, only the non-cacheable criteria and
     * the time window apply, ANDed with an IN list of those ids, which is passed to the shard
     * query as an array beside the SQL.
     */
    private Set<Long> getSummaryRequestIds(RequestSegmentDataFilter scope, Set<Long> cacheSet, int limit) throws SQLException, InternalServerException
    {
        boolean isCached = false;
        if (cacheSet != null)
        {
            isCached = true;
        }
        String whereClause = getSummaryWhereFilter(scope, isCached);
        String sql = "SELECT id FROM process_snapshot_summary S WHERE <WHERE_CLAUSE> ";
        sql = PerfDataUtils.strReplace(sql, "<WHERE_CLAUSE>", whereClause);
        long [] inlist;
        if (cacheSet != null)
        {
            sql = sql + " " +
                    "  AND S.id IN <INLIST> ";
            
            inlist =  ArrayUtils.toPrimitive(cacheSet.toArray(new Long[cacheSet.size()]));
        }
        else
        {
            //todo: 'MAXROWS' shard max limit should come from somewhere...
            inlist = new long[0];
        }

        // A zero or negative limit is replaced by one million, which is effectively unbounded.
        if (limit <= 0)
        {
            limit = 1000000;
        }
        //todo: or maybe this query should adapt, if maxRows is not found by one shard it goes up until we have a good number. SIMPLIFY ABOVE...
        sql = sql + "\nORDER BY id DESC LIMIT " + limit;
        boolean archivedOnly = scope.isArchived();

        sql = replaceWithArchivedQuery(archivedOnly, sql);

        // Each half of the union is ordered and limited inside its own parentheses, so the
        // combined result needs its own ORDER BY and LIMIT to return the newest ids overall.
        if (!archivedOnly)
        {
            // order and limit the combined union result as well
            sql += "\nORDER BY id DESC LIMIT " + limit;
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine ("SNAPSHOT RETRIEVE: get summary request ids SQL is: " + sql);
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine ("SNAPSHOT RETRIEVE: get summary request ids SQL inlist is: " + Arrays.toString(inlist));
        }

        // Runs on every shard; only the first list of the returned array is used, and it is
        // trimmed again to the newest limit ids.
        ArrayList<Long>[] resultList = shardConn.executeSqlQueryOnAllShardsWithIds(sql, 1, limit, queryTimeout, true, inlist);

        return (getLimitedResult(resultList[0], limit));
    }

    /**
     * Same pattern as getSummaryRequestIds, but for the property table, using getWhereFilter,
     * which covers only the time window and the request id bounds. ORDER BY and LIMIT are appended
     * after the archive union, so they apply to the combined result.
     */
    private Set<Long> getIds (ProcessSnapshotFilter scope, Set<Long> cacheSet, int limit, String sql) throws SQLException, InternalServerException
    {
        String whereClause = getWhereFilter(scope);
        sql = PerfDataUtils.strReplace(sql, "<WHERE_CLAUSE>", whereClause);
        long [] inlist;
        if (cacheSet != null)
        {
            sql = sql + " " +
            "  AND P.request_id IN <INLIST> ";
            inlist =  ArrayUtils.toPrimitive(cacheSet.toArray(new Long[cacheSet.size()]));
        }
        else
        {
            //todo: 'MAXROWS' shard max limit should come from somewhere...
            inlist = new long[0];
        }

        sql = replaceWithArchivedQuery(scope.isArchived(), sql);

        // ordering at end of query must be added here after query is processed
        sql = sql + " ORDER BY request_id DESC ";
        if (limit > 0)
        {
            sql = sql + " LIMIT " + limit;
        }
        else
        {
            limit = 1000000;
            sql = sql + " LIMIT " + limit;
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine ("SNAPSHOT RETRIEVE: get props request ids SQL is: " + sql);
        }

        ArrayList<Long>[] resultList = shardConn.executeSqlQueryOnAllShardsWithIds(sql, 1, limit, queryTimeout, true, inlist);

        return (getLimitedResult(resultList[0], limit));
    }


    /**
     * Returns the ids as an insertion-ordered set in which duplicates collapse. When limit exceeds
     * the count, all ids are kept in their given order; otherwise they are sorted descending and
     * the first limit are kept. Example: [5, 9, 2] with limit 2 gives [9, 5], and with limit 5
     * gives [5, 9, 2].
     */
    private Set<Long> getLimitedResult(List<Long> curResult, int limit)
    {
        Set<Long> finalResult = new LinkedHashSet<Long>();
        if (limit > curResult.size())
        {
            finalResult.addAll(curResult);
            return finalResult;
        }
        Long[] resultArray = curResult.toArray(new Long[curResult.size()]);
        Arrays.sort(resultArray, Collections.reverseOrder());

        for (int pos = 0; pos < limit; ++pos)
        {
            // Keep the more recent segments.
            finalResult.add(resultArray[pos]);
        }
        return finalResult;
    }

    /**
     * Keeps the ids of set1 that also appear in set2, in set1's iteration order, and stops once
     * limit are found. Example: set1 [9, 7, 5, 3], set2 {3, 5, 9} and limit 2 give [9, 5].
     */
    private Set<Long> getLatestIds(Set<Long> set1, Set<Long> set2, int limit)
    {
        Set<Long> result = new LinkedHashSet<Long>();
        for (Long id : set1)
        {
            if (set2.contains(id))
            {
                result.add(id);
            }
            if (result.size() >= limit)
            {
                break;
            }
        }
        return result;
    }

    //This differs from getSummaryWhereFilter since it requires the P prefix for the props tables, and not S for the summary table
    private String getWhereFilter (RequestSegmentDataFilter scope)
    {
        // Builds the property-table condition: the time window, or P.ts_ms > 0 without a range,
        // preceded by any request id bounds; a bound of zero or less is treated as absent.
        // Example: ids 100 to 900 with range 1000 to 2000 give ' P.request_id <= 900 AND
        // P.request_id >= 100 AND ( P.ts_ms >= 1000 AND P.ts_ms <= 2000 ) '.
        String sql = " <TIME_RANGE> ";
        String filter = null;
        String timeClause = null;

        TimeRangeSpecifier rangeSpecifier = scope.getRangeSpecifier();
        if (rangeSpecifier == null)
        {
            timeClause = " ( P.ts_ms > 0 ) ";
        }
        else
        {
            TimeRange timeRange = rangeSpecifier.getTimeRange();
            timeClause = "( P.ts_ms >= " + timeRange.getStartTime().getTime() +
            " AND P.ts_ms <= " + timeRange.getEndTime().getTime() + " ) ";
        }
        sql = PerfDataUtils.strReplace(sql, "<TIME_RANGE>", timeClause);

        if (scope.getStartingRequestId() > 0)
        {
            sql = " P.request_id  >= "+ scope.getStartingRequestId() + " AND " + sql;
        }
                
        if (scope.getEndRequestId() > 0)
        {
            sql = " P.request_id  <= "+ scope.getEndRequestId() + " AND " + sql;
        }

        return sql;
    }

    // MUST be prefixed by an S. for joins in queries to work
    protected String getSummaryWhereFilter (RequestSegmentDataFilter scope, boolean isCached)
    {
        // Builds the summary condition by prepending criteria, each followed by AND, to the time
        // clause, so the time clause always ends the string. The final order is guid and
        // minimum-duration criteria, end id, start id, BT ids, node and tier, application ids,
        // then time.
        String sql = " <TIME_RANGE> ";
        String filter = null;
        String timeClause = null;

        TimeRangeSpecifier rangeSpecifier = scope.getRangeSpecifier();
        if (rangeSpecifier == null)
        {
            timeClause = " ( S.ts_ms > 0 ) ";
        }
        else
        {
            TimeRange timeRange = rangeSpecifier.getTimeRange();
            timeClause = "( S.ts_ms >= " + timeRange.getStartTime().getTime() +
            " AND S.ts_ms <= " + timeRange.getEndTime().getTime() + " ) ";
        }

        //no need to check for cached data since we found the ids in memory already....
        if (isCached)
        {
            // tmpSql is either empty or ends in ' AND ', so appending the time clause directly
            // still gives a valid condition.
            String tmpSql = getSummaryWhereFilterNonCached(scope);
            return tmpSql + timeClause;
        }
        sql = PerfDataUtils.strReplace(sql, "<TIME_RANGE>", timeClause);


        // Application
        long[] appIds = scope.getApplicationIds();
        // Each id list becomes one parenthesised OR group. For example, application ids {3, 7}
        // give ' ( (S.application_id = 3 ) OR (S.application_id = 7 ) ) '. The ENTITY_FILTER
        // replacement only pads the group with spaces.
        if (appIds != null && appIds.length > 0)
        {
            filter = null;
            for (long appId : appIds)
            {
                if (filter == null)
                {
                    filter = " ( ";
                }
                else
                {
                    filter = filter + " OR ";
                }
                filter = filter + " (S." + getEntityColumn(EntityType.APPLICATION) + " = " + appId + " ) ";

            }
            filter = filter + " ) ";

            filter = PerfDataUtils.strReplace(" <ENTITY_FILTER> ", "<ENTITY_FILTER>", filter);

            sql = filter + "AND " + sql;
        }

        String tmpSql = getSummaryWhereFilterNodeTier(scope);

        sql = tmpSql + sql;


        // Business Transaction
        long[] btIds =  scope.getBusinessTransactionIds();
        if (btIds != null && btIds.length > 0)
        {
            filter = null;
            for (long btId : btIds)
            {
                if (filter == null)
                {
                    filter = " ( ";
                }
                else
                {
                    filter = filter + " OR ";
                }
                // BT ids are matched against the bt_id column of the summary table, with the
                // column name taken from getEntityColumn like the other entities.
                filter = filter + " (S." + getEntityColumn(EntityType.BUSINESS_TRANSACTION) + " = " + btId + " ) ";

            }
            filter = filter + " ) ";

            filter = PerfDataUtils.strReplace(" <ENTITY_FILTER> ", "<ENTITY_FILTER>", filter);

             sql = filter + "AND " + sql;
        }

        // Id bounds of zero or less are treated as absent.
        if (scope.getStartingRequestId() > 0)
        {
            sql = " S.id  >= "+ scope.getStartingRequestId() + " AND " + sql;
        }
                
        if (scope.getEndRequestId() > 0)
        {
            sql = " S.id  <= "+ scope.getEndRequestId() + " AND " + sql;
        }

        // Guid and execution-time criteria are not answered by the cache, so they lead the
        // condition on both the cached and the uncached path.
        tmpSql = getSummaryWhereFilterNonCached(scope);

        return tmpSql + sql;
    }


    /**
     * Returns an empty string when neither tier nor node ids are set; otherwise it returns one or
     * two OR groups, each ending in 'AND '.
     */
    private String getSummaryWhereFilterNodeTier (RequestSegmentDataFilter scope)
    {
        String sql =  "";
        String filter = null;
        String nodeFilter = null;
        String tierFilter = null;

        long[] compIds =  scope.getApplicationComponentIds();
        if (compIds != null && compIds.length > 0)
        {
            for (long compId : compIds)
            {
                if (filter == null)
                {
                    filter = " ( ";
                }
                else
                {
                    filter = filter + " OR ";
                }
                filter = filter + " (S." + getEntityColumn(EntityType.APPLICATION_COMPONENT) + " = " + compId + " ) ";

            }
            filter = filter + " ) ";

            filter = PerfDataUtils.strReplace(" <ENTITY_FILTER> ", "<ENTITY_FILTER>", filter);
            tierFilter = filter;
        }

        // Node

        long[] nodeIds =  scope.getApplicationComponentNodeIds();
        // The node loop resets filter so the tier group is not extended; the tier loop relies on
        // filter's initial null.
        if (nodeIds != null && nodeIds.length > 0)
        {
            filter = null;
            for (long nodeId : nodeIds)
            {
                if (filter == null)
                {
                    filter = " ( ";
                }
                else
                {
                    filter = filter + " OR ";
                }
                filter = filter + " (S." + getEntityColumn(EntityType.APPLICATION_COMPONENT_NODE) + " = " + nodeId + " ) ";

            }
            filter = filter + " ) ";

            filter = PerfDataUtils.strReplace(" <ENTITY_FILTER> ", "<ENTITY_FILTER>", filter);
            nodeFilter = filter;
        }

        // With both lists, a row matches when its node or its tier is listed. Example: node {5}
        // and tier {2} give ' ( (S.node_id = 5) OR (S.application_component_id = 2) ) AND '.
        if (tierFilter != null && nodeFilter != null)
        {
            sql = " (" + nodeFilter + "OR" + tierFilter + ") AND " + sql;
        }
        else
        {
            if (nodeFilter != null)
            {
                sql = nodeFilter + "AND " + sql;
            }
            if (tierFilter != null)
            {
                sql = tierFilter + "AND " + sql;
            }
        }

        return sql;
    }

    /**
     * Builds conditions the cache cannot answer: a guid IN list and a minimum time_taken_millis.
     * Each ends in ' AND ', and the result is empty when neither is set. Example: 500 ms and no
     * guids give ' S.time_taken_millis >= 500 AND '.
     */
    private String getSummaryWhereFilterNonCached (RequestSegmentDataFilter scope)
    {
        String sql = "";
        String filter = null;
        String[] guids = scope.getGuids();
        if (guids != null && guids.length > 0)
        {
            filter = " S.guid IN <GUID>  ";
            String inClause =  PerfDataUtils.getInClause(scope.getGuids());
            filter = PerfDataUtils.strReplace(filter, "<GUID>", inClause);
            sql = filter + " AND " + sql;
        }

        long filterTime = scope.getExecutionTimeInMilis();
        if (filterTime > 0)
        {
            filter = " S.time_taken_millis >= <TIME>  ";
            filter = PerfDataUtils.strReplace(filter, "<TIME>", String.valueOf(filterTime));
            sql = filter + " AND " + sql;
        }
        return sql;
    }


    /**
     * Get the column name in a database table for an entity
     *
     * @param etype
     * @return
     */
    private String getEntityColumn(EntityType etype)
    {
        // Any other entity type throws IllegalArgumentException, which the filter builders pass on
        // to their callers.
        switch(etype)
        {
            case APPLICATION:
                return "application_id";
            case APPLICATION_COMPONENT:
                return "application_component_id";
            case APPLICATION_COMPONENT_NODE:
                return "node_id";
            case BUSINESS_TRANSACTION:
                return  "bt_id";
            default:
                throw new IllegalArgumentException("Invalid Entity Type in Request Filter: " + etype);
        }
    }


    /**
     * read and deserialize process snapshot data from the select ResultSet.
     *
     * ASSUMPTION: The ResultSet is ordered by ID and the subsequent BT and props data is grouped in exactly the
     *             same manner and with the same ordering as that of the snapshot summaries.
     *
     * @param rs
     * @param readBlob
     * @return
     * @throws SQLException
     * @throws java.util.zip.DataFormatException
     * @throws ClassNotFoundException
     * @throws IOException
     */
    private ProcessSnapshotData[] readProcessSnapshot(ResultSet rs, boolean readBlob, boolean getBtCalls, boolean getProps) throws SQLException, DataFormatException, ClassNotFoundException, IOException
    {
        // Walks rows grouped by snapshot id, and a new id closes the previous snapshot and starts
        // another. The joins multiply rows: 2 BT rows and 3 property rows give 6 rows for one
        // snapshot. So a BT call is recorded only when the bt id changes, and properties only from
        // rows of the first BT, so each is recorded once.
        List<ProcessSnapshotData> snaps = new ArrayList<ProcessSnapshotData>();
        List<ProcessSnapshotBTCalls> btCallsList = new ArrayList<ProcessSnapshotBTCalls>();

        List<NameValuePair>  properties = null;

        ProcessSnapshotData snapshot = null;
        ProcessSnapshotDataSummary snapshotSummary = null;
        long snapId = 0;
        long btID = 0;
        long firstBtID = 0;
        long prevBtID = 0;
        boolean newSnap = false;
        while (rs.next())
        {
            long newId = rs.getLong(PerfDataConstants.PROC_SNAP_ID);
            newSnap = false;
            // The previous snapshot receives its properties and is added to the result only when
            // the next id appears; the last snapshot is finished after the loop.
            if (newId != snapId)
            {
                newSnap = true;
                snapId = newId;
                if (snapshot != null)
                {
                    if (properties != null && properties.size() > 0)
                    {
                        snapshot.setTransactionProperties(properties.toArray(new NameValuePair[properties.size()]));
                    }
                    properties = null;
                    snaps.add(snapshot);
                }
                snapshot = new ProcessSnapshotData();
                snapshotSummary = snapshot.getProcessSnapshotDataSummary();

                // summary
                snapshotSummary.setServerStartTime(rs.getLong(PerfDataConstants.PROC_SNAP_SERVER_START_TIME));
                snapshotSummary.setId(newId);
                snapshotSummary.setRequestGUID(rs.getString(PerfDataConstants.PROC_SNAP_GUID));
                snapshotSummary.setApplicationComponentNodeId(rs.getInt(PerfDataConstants.PROC_SNAP_NODE_ID)); // int : mysql node id
                snapshotSummary.setApplicationComponentId(rs.getInt(PerfDataConstants.PROC_SNAP_APP_COMP_ID)); // int : mysql tier id
                snapshotSummary.setApplicationId(rs.getInt(PerfDataConstants.PROC_SNAP_APP_ID)); // int : mysql app id
                snapshotSummary.setSummary(rs.getString(PerfDataConstants.PROC_SNAP_SUMMARY));
                snapshotSummary.setTimeTakenInMilliSecs(rs.getInt(PerfDataConstants.PROC_SNAP_TIME_TAKEN));
                snapshotSummary.setCpuTimeTakenInMilliSecs(rs.getLong(PerfDataConstants.PROC_SNAP_CPU_TIME_TAKEN));

                snapshotSummary.setLocalID (rs.getInt(PerfDataConstants.PROC_SNAP_LOCAL_ID));
                snapshotSummary.setLocalStartTime(rs.getLong(PerfDataConstants.PROC_SNAP_LOCAL_TIME));

                // Columns 12-13 hold the original length and the compressed call graph, which
                // SnapshotConverter inflates. Allocation columns 28-29 exist only in the joined
                // by-id and by-guid queries, which are also the only callers that request blobs.
                if(readBlob)
                {
                    // snapshot_data_comp
                    ProcessCallGraphData compressedSnapshotData = new ProcessCallGraphData();
                    compressedSnapshotData.setOriginalLength(rs.getInt(PerfDataConstants.PROC_SNAP_SNAP_ORIGINAL_LENGTH));
                    Blob blob = rs.getBlob(PerfDataConstants.PROC_SNAP_SNAP_DATA);
                    InputStream stream = blob.getBinaryStream();
                    compressedSnapshotData.setCompressedData(FileUtil.inputStreamToByteArray(stream));
                    snapshot.setSnapshotData(SnapshotConverter.inflateAndReadProcSnapFromBinary(compressedSnapshotData));

                    //allocation data
                    int alloclen = rs.getInt(28);
                    // A length of zero means no allocation row was joined, so the allocation blob
                    // is not read.
                    if (alloclen != 0)
                    {
                        ProcessAllocationGraphData compressedAllocSnapshotData = new ProcessAllocationGraphData();
                        compressedAllocSnapshotData.setOriginalLength(alloclen);
                        Blob allocationDataBlob = rs.getBlob(29);
                        InputStream allocationDataStream = allocationDataBlob.getBinaryStream();
                        compressedAllocSnapshotData.setCompressedData(FileUtil.inputStreamToByteArray(allocationDataStream));
                        snapshot.setAllocationData(SnapshotConverter.inflateAndReadProcSnapAllocFromBinary(compressedAllocSnapshotData));
                    }

                }
            }


            // Column 16 is B.bt_id. When BT calls are not requested, btID stays 0, which lets
            // every row supply properties.
            if(getBtCalls)
            {
                // when available, read BT data.
                btID = rs.getLong(16);
            }

            // prevBtID resets for each snapshot, so its first BT is recorded even when the
            // previous snapshot ended with the same bt id. firstBtID marks which rows may supply
            // properties.
            if (newSnap)
            {
                prevBtID = 0;
                firstBtID = btID;
            }

            // The average comes from total time (column 18) over count (column 17), and a count of
            // 0 yields 0 to avoid dividing by zero. Example: total 900 and count 3 give 300.
            if (btID > 0 && btID != prevBtID)
            {
                ProcessSnapshotBTCalls btCalls = new ProcessSnapshotBTCalls();
                btCalls.setBtID(rs.getLong(16));
                btCalls.setTotalTime(rs.getLong(18));
                btCalls.setCount(rs.getLong(17));
                btCalls.setAvgRespTime(btCalls.getCount() > 0? btCalls.getTotalTime() / btCalls.getCount() : 0);

                btCallsList.add(btCalls);

                prevBtID = btID;
            }

            // Property name and value sit 4 and 5 columns past the offset: columns 17 and 18 in
            // the summary fetch, and 22 and 23 when BT columns 14-18 come before them.
            int propsColOffset = 13;
            if (getBtCalls)
            {
                propsColOffset += 5;
            }


            // props
            if (getProps)
            {
                if (newSnap || btID == 0 || btID == firstBtID) // ONLY pull in props for the FIRST BT
                {
                    String name = rs.getString(propsColOffset + 4);
                    String value = rs.getString(propsColOffset + 5);
                    // The Async Activity property is stored on the summary instead of in the
                    // property list.
                    if (name != null && name.equals("Async Activity"))
                    {
                        snapshotSummary.setAsyncActivity(value);
                    }
                    else if (name != null)
                    {
                        if (properties == null)
                        {
                            properties = new ArrayList<NameValuePair>();
                        }
                        properties.add(new NameValuePair(name, value));
                    }
                }
            }
        }
        if (properties != null && properties.size() > 0)
        {
            snapshot.setTransactionProperties(properties.toArray(new NameValuePair[properties.size()]));
        }

        // BT calls gathered over the whole loop are attached to the last snapshot built, as an
        // empty array rather than null when there are none.
        if(getBtCalls && snapshot != null)
        {
            if (btCallsList.size() > 0)
            {
                snapshot.setBtCalls(btCallsList.toArray(new ProcessSnapshotBTCalls[btCallsList.size()]));
            }
            else
            {
                snapshot.setBtCalls(new ProcessSnapshotBTCalls[0]);
            }
        }
        if (snapshot != null)
        {
            snaps.add(snapshot);
        }

        return snaps.toArray(new ProcessSnapshotData[snaps.size()]);
    }

    /**
     * Collects the ids for the given guids from the live and archive summary tables on every
     * shard. The set removes duplicates, and the returned order follows HashSet iteration, not the
     * input order.
     */
    public long[] getIdsFromGuids(String[] requestGuids) throws InternalServerException
    {
        // a guid may live on any shard, so collect the matching ids from every shard

        Set<Long> result = new HashSet<Long>();
        String sql = "SELECT id FROM process_snapshot_summary WHERE guid IN <IN> ";
        String inClause = PerfDataUtils.getInClause(requestGuids);
        sql = PerfDataUtils.strReplace(sql, "<IN>", inClause);
        sql = replaceWithArchivedQuery(false, sql);
        ResultSet rs = null;

        PreparedStatement stmt = null;
        Connection conn = null;
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("SNAPSHOT RETRIEVE: get IDS from GUID SQL is: " + sql);
        }

        for (int shardID = 0; shardID < shardConn.getShardSize(); ++shardID)
        {
            try
            {
                DataSource shardDS = shardConn.getShardDataSource(shardID);
                conn = shardDS.getConnection();
                stmt = conn.prepareStatement(sql);
                if (RequestOrigin.isRequestTimeOutEnabled())
                {
                    stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
                }
                else
                {
                    stmt.setQueryTimeout(queryTimeout);
                }
                rs = stmt.executeQuery();

                while (rs.next())
                {
                    long id = rs.getLong(1);
                    result.add(id);
                }
            }
            catch (SQLException ex)
            {
                throw new InternalServerException("Possible query TIMEOUT after query ran for too long", ex);
            }
            catch (Exception ex)
            {
                throw new InternalServerException("Unexpected exception occurred while converting guids to ids for requests: " + "(" + Arrays.toString(requestGuids) + ") ", ex);
            }
            finally
            {
                PerfDataUtils.close(stmt, rs);
                PerfDataUtils.close(conn);
            }
        }

        // convert set to array
        long[] ids = new long[result.size()];
        Long[] longIds = result.toArray(new Long[result.size()]);
        for (int pos = 0; pos < ids.length; ++pos)
        {
            ids[pos] = longIds[pos];
        }

        return ids;
    }

    public void getArchivedRequestIds(Set<Long> resultSet)
    {
        // Reads every archived id on all shards with Integer.MAX_VALUE as the row cap and adds
        // only the first list of the result to the caller's set.
        String sql = "SELECT id FROM process_snapshot_archive_summary ";
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getting archived requests Ids: " + sql);
        }
        ArrayList<Long>[] result = shardConn.executeSqlQueryOnAllShards(sql, 1, Integer.MAX_VALUE, 0);
        resultSet.addAll(result[0]);
    }

    /**
     * Null-safe wrapper that applies the array version to a single snapshot.
     */
    private void markArchived(ProcessSnapshotData seg)
    {
        if (seg == null)
        {
            return;
        }
        markArchived(new ProcessSnapshotData[]{ seg });
    }

    private void markArchived(ProcessSnapshotData[] segs)
    {
        if (segs == null)
        {
            return;
        }
        for (ProcessSnapshotData seg : segs)
        {
            // Sets the flag only on snapshots the store reports as archived; the others keep their
            // current flag.
            if (this.store.isArchived(seg.getProcessSnapshotDataSummary().getId()))
            {
                seg.getProcessSnapshotDataSummary().setArchived(true);
            }
        }
    }

    /**
     * Builds ts_ms conditions for a table alias; a null range falls back to ts_ms > 0, which
     * matches every row with a positive timestamp.
     */
    private static class TimeClauseReplacer
    {

        static String replaceTimeClause(String sql,
                                        String placeholder,
                                        String tableAlias,
                                        @Nullable TimeRangeSpecifier timeSpec)
        {

            String replacement = String.format(" AND ( %s ) ",
                                               timeSpec == null ?
                                                getGreaterThanZeroTimeRangeClause(tableAlias) :
                                                getTimeRangeClause(tableAlias, timeSpec.getTimeRange()));

            return PerfDataUtils.strReplace(sql, placeholder, replacement);
        }

        static String getGreaterThanZeroTimeRangeClause(String tableAlias)
        {
            return String.format("%s.ts_ms > 0", tableAlias);
        }
        static String getTimeRangeClause(String tableAlias, TimeRange timeRange)
        {
            // The arguments are placed by position. Example: alias B, start 1000 and end 2000 give
            // 'B.ts_ms >= 1000 AND B.ts_ms <= 2000'.
            return String.format("%3$s.ts_ms >= %1$d AND %3$s.ts_ms <= %2$s",
                                timeRange.getStartTime().getTime(),
                                timeRange.getEndTime().getTime(),
                                tableAlias);
        }
    }

}
