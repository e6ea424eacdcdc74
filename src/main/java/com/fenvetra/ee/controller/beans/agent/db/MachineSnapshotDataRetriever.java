/*
 * Reads machine snapshots from the sharded performance database: either one full snapshot by id
 * with its inflated contents, or summary lists that match a filter. A filter lookup may narrow the
 * time window. It may take candidate ids from the in-memory machine snapshot store. It then runs
 * an id query across all shards, fetches summary rows for those ids with one parallel task per
 * shard, and merges them in ascending id order. SQL text is assembled by replacing placeholders
 * with literal values, and list queries are rewritten to cover the archive tables as well. Every
 * shard read goes through one helper that opens a connection, applies the query timeout, decodes
 * rows into protocol buffer builders and closes its resources.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.agent.api.AgentAPI.MachineSnapshotContents;
import com.appdynamics.agent.api.AgentAPI.MachineSnapshotData;
import com.appdynamics.agent.api.AgentAPI.MachineSnapshotDataSummary;
import com.appdynamics.platform.RequestOrigin;
import com.google.protobuf.ByteString;
import com.mysql.cj.jdbc.exceptions.MySQLTimeoutException;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotPolicyEventType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotType;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.request.machinesnapshot.MachineSnapshotManagerUtil;
import com.fenvetra.ee.util.clock.ClockUtils;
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
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;

/**
 * Each instance holds only a shard connection and a logger; the query timeout is a static field
 * shared by all instances.
 */
public class MachineSnapshotDataRetriever
{

    /**
     * Read once when the class loads and shared by every instance. It is passed to the summary
     * tasks and the id queries, but getMachineSnapshotsFromDb reads the flag afresh instead when
     * request timeouts are enabled.
     */
    private static volatile int queryTimeout = ControllerFlags.getInstance().getQueryTimeoutInSeconds();

    /**
     * Database connection
     */
    protected PerfDataConnection shardConn;

    private final Logger logger;

    /**
     * The connection's shard count drives both the routing of by-id lookups and the fan-out of one
     * summary task per shard.
     */
    public MachineSnapshotDataRetriever(PerfDataConnection perfDataConn, Logger logger)
    {
        this.shardConn = perfDataConn;
        this.logger = logger;
    }

    /**
     * Asks executeMinMaxQuery for the earliest and latest ts_ms in the live summary table only;
     * archive tables are not rewritten into this query.
     */
    public long[] getMachineSnapshotStats() throws InternalServerException
    {
        long[] result = this.shardConn.executeMinMaxQuery("SELECT min(ts_ms), max(ts_ms) FROM machine_snapshot_summary ");

        return result;
    }

    /**
     * Fetches a single snapshot with its compressed contents from one shard, and returns null when
     * no row with that id falls inside the minute-widened time range.
     */
    public MachineSnapshotData getMachineSnapshotDataById(long snapshotId, TimeRangeSpecifier rangeSpecifier) throws SQLException, InternalServerException
    {
        StringBuilder sqlQuery = new StringBuilder();
        sqlQuery.append("SELECT M.ts_ms, M.id, M.machine_id, M.cpu_usage, M.memory_usage, M.snapshot_type, M.policy_event_type, M.local_time , M.original_length, M.snapshot_data ");
        sqlQuery.append(" FROM  machine_snapshot_summary M ");
        // The placeholder is later replaced textually by the id rather than bound as a parameter,
        // so the prepared statement ends up with no parameters.
        sqlQuery.append(" WHERE  M.id = ? "); // equality check on the 'id' field
        // add the time related information
        String timeClause = getTimeRangeWhereClause(rangeSpecifier);
        sqlQuery.append(" AND ");
        sqlQuery.append(timeClause);
        // sort the results by snapshot id, since the db execution could return results out of order.
        sqlQuery.append(" ORDER BY M.id ");

        String sql = sqlQuery.toString();
        // Runs after the time clause is appended; that clause holds only digits and fixed text, so
        // the only question mark replaced is the id slot.
        sql = PerfDataUtils.strReplace(sql, "?", snapshotId + "");
        // Ids are spread over shards by remainder, e.g. id 1037 with 4 shards gives shard 1; only
        // that shard is queried, and readBlob is true so the contents are read and inflated.
        int shardId = (int) (snapshotId % this.shardConn.getShardSize());
        MachineSnapshotData[] snapshots = getMachineSnapshotsFromDb(shardId, sql, shardConn, queryTimeout, true);

        // The helper returns an array whenever it does not throw, so an empty array, meaning no
        // match, leads to null.
        if (snapshots != null && snapshots.length >= 1)
        {
            return snapshots[0]; // there should be only one result for the given id
        }
        return null;

    }


    /**
     * With a time range, it probes windows ending at the range end: 15 minutes, 4 hours, then the
     * memory store's retention. It returns the first window whose result alone reaches maxRows,
     * and otherwise searches the full range in the database. Without a range, it takes the cache
     * path, then a database-only attempt if that yields nothing.
     */
    public MachineSnapshotDataSummary[] getMachineSnapshots(MachineSnapshotFilter filter) throws SQLException, InternalServerException
    {

        // let's try a short period of time
        if (filter.getRangeSpecifier() != null)
        {
            TimeRange tr = filter.getRangeSpecifier().getTimeRange();
            long startTime = tr.getStartTime().getTime();
            long endTime = tr.getEndTime().getTime();
            // An inverted range returns an empty array at once, before any cache or database work.
            if (startTime > endTime)
            {
                logger.warning("Invalid time range: start time is greater than end time. start time = " + startTime + ", end time = " + endTime);
                return new MachineSnapshotDataSummary[0];
            }

            // 15 minutes is 900,000 ms in getShortDataRangeMachineSnapshots. A probe that finds
            // fewer than maxRows, or a range no longer than the window, returns an empty array and
            // the next wider window is tried.
            long shortTimeInMin = 15;

            MachineSnapshotDataSummary[] snapshotSummaries = getShortDataRangeMachineSnapshots(filter, shortTimeInMin);
            if (!ArrayUtils.isEmpty(snapshotSummaries))
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Found " + filter.getMaxRows() + " snapshots in the " + shortTimeInMin + " minutes duration. Not evaluating filter for complete duration.");
                }
                return snapshotSummaries;
            }

            // let's try the second short period of time
            shortTimeInMin = TimeUnit.HOURS.toMinutes(4);

            snapshotSummaries = getShortDataRangeMachineSnapshots(filter, shortTimeInMin);
            if (!ArrayUtils.isEmpty(snapshotSummaries))
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Found " + filter.getMaxRows() + " snapshots in the " + shortTimeInMin + " minutes duration. Not evaluating filter for complete duration.");
                }
                return snapshotSummaries;
            }

            // let's try the longest period of time we store in memory
            MachineSnapshotMemoryDataStore store = MachineSnapshotMemoryDataStore.getMemoryDataStore();
            // Retention is multiplied by 60, so it is taken as hours, e.g. 3 gives 180 minutes;
            // this probe too applies only when the full range is longer than that.
            shortTimeInMin = store.getRetentionPeriod() * TimeUnit.HOURS.toMinutes(1);

            snapshotSummaries = getShortDataRangeMachineSnapshots(filter, shortTimeInMin);
            if (!ArrayUtils.isEmpty(snapshotSummaries))
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Found " + filter.getMaxRows() + " snapshots in the " + shortTimeInMin + " minutes duration. Not evaluating filter for complete duration.");
                }
                return snapshotSummaries;
            }
        }


        MachineSnapshotDataSummary[] snapshotSummaries;
        if (filter.getRangeSpecifier() != null)
        {
            logger.fine("Getting machine snapshots directly from the database.");
            // With a range, the full search bypasses the cache: useCache false makes
            // getMachineSnapshotsInternal query the ids straight from the database.
            snapshotSummaries = getMachineSnapshotsInternal(filter, false, /*isShortDataRangeLookup*/false);
        }
        else
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Try getting machine snapshots from the cache with filter: " + filter.toString());
            }
            // Try to get from cache first
            snapshotSummaries = getMachineSnapshotsInternal(filter, true, false);
            // if did not find any from cache, then get them from DB
            if (ArrayUtils.isEmpty(snapshotSummaries))
            {
                logger.fine("Now we must hit the database to get machine snapshots.");
                snapshotSummaries = getMachineSnapshotsInternal(filter, false, false);
            }
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Found " + snapshotSummaries.length + "machine snapshots for filter: " + filter);
        }
        return snapshotSummaries;

    }

    /**
     * Invoked by getMachineSnapshots() to fetch machine snapshots from a short duration
     * instead of the complete duration.
     *
     * @param filter
     * @param timeInMin
     * @return
     * @throws SQLException
     * @throws InternalServerException
     */
    private MachineSnapshotDataSummary[] getShortDataRangeMachineSnapshots(MachineSnapshotFilter filter, long timeInMin) throws SQLException, InternalServerException
    {
        TimeRange range = filter.getRangeSpecifier().getTimeRange();

        long startTime = range.getStartTime().getTime();
        long endTime = range.getEndTime().getTime();
        long duration = endTime - startTime;

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Machine Snapshot Retrieve: getting snapshots for short duration: " + timeInMin);
        }

        // The probe applies only when maxRows is positive and the range is longer than the window.
        // Example: a 2 hour range (7,200,000 ms) with a 15 minute window moves the start to end
        // minus 900,000 ms, the last 15 minutes.
        if ((filter.getMaxRows() > 0) && (duration > (timeInMin * 60 * 1000)))
        {
            long newStartTime = endTime - (timeInMin * 60 * 1000);

            // Only the start time of the new filter's range is moved; the end and the other
            // criteria stay as built from the original filter.
            MachineSnapshotFilter shortDurationFilter = new MachineSnapshotFilter(filter);
            range = shortDurationFilter.getRangeSpecifier().getTimeRange();
            range.setStartTime(new Date(newStartTime));

            // The cache is allowed here, and the short-lookup flag makes
            // getMachineSnapshotsInternal return an empty array once fewer than maxRows ids match.
            MachineSnapshotDataSummary[] snapshotSummaries = getMachineSnapshotsInternal(shortDurationFilter, true, true);

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Machine Snapshot Retrieve: from short time range, # machine snapshots got : " + (snapshotSummaries == null ? 0 : snapshotSummaries.length));
            }

            // A window result counts only if it reaches maxRows; a smaller set would leave out
            // older matches outside the window, so it is dropped and a wider search follows.
            if ((snapshotSummaries != null) && (snapshotSummaries.length >= filter.getMaxRows()))
            {
                return snapshotSummaries;
            }
            // otherwise, it returns an empty array.
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Machine Snapshot Retrieve: from short time range returning NULL");
        }
        // An empty array rather than null, so getMachineSnapshots can test it with
        // ArrayUtils.isEmpty.
        return new MachineSnapshotDataSummary[0];
    }

    /**
     * Starts the count of one-minute shift-backs at zero.
     */
    public MachineSnapshotDataSummary[] getMachineSnapshotsInternal(MachineSnapshotFilter filter, boolean useCache, boolean isShortDataRangeLookup)
            throws SQLException, InternalServerException
    {
        return getMachineSnapshotsInternal(filter, useCache, 0, isShortDataRangeLookup);
    }

    /**
     * This method is for internal use only. To get machine snapshots as per the given filter please use the method getMachineSnapshots().
     * @param filter
     * @param useCache
     * @param minBehind
     * @param isShortDataRangeLookup
     * @return
     * @throws SQLException
     * @throws InternalServerException
     */
    private MachineSnapshotDataSummary[] getMachineSnapshotsInternal(MachineSnapshotFilter filter, boolean useCache, int minBehind, boolean isShortDataRangeLookup)
            throws SQLException, InternalServerException
    {
        // Cleared only when cached ids are refined through the database; it gates the shift-back
        // retry at the end.
        boolean useCacheOnly = true;
        // If we're using cache, then we need to check to see if things are in there or get them from DB
        Set<Long> cachedSnapshotIds = null;
        if (useCache)
        {
            MachineSnapshotMemoryDataStore store = MachineSnapshotMemoryDataStore.getMemoryDataStore();
            if (filter.isCacheable(store.getLatestSnapshotTime(), store.getRetentionPeriod()))
            {
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Machine Snapshot Cache: isInCache = true");
                }
                // check if snapshots are in cache
                cachedSnapshotIds = store.getCachedSnapshotIds(filter);
                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("Getting snapshots from cache, found " + (cachedSnapshotIds == null ? 0 : cachedSnapshotIds.size()) + " machine snapshots that match filter");
                }

                // we queried and nothing was found
                if ((cachedSnapshotIds != null) && (cachedSnapshotIds.size() == 0))
                {
                    logger.info("Found ZERO Snapshots in cache, returning empty set");
                    return new MachineSnapshotDataSummary[0];

                }
                // A list larger than the IN-list maximum is dropped, which sends the lookup down
                // the plain database id query below.
                if (cachedSnapshotIds != null && cachedSnapshotIds.size() > MemoryDataStore.MAX_IDS_INLIST)
                {
                    cachedSnapshotIds = null;
                }
            }
        }

        // 3000 ids is the cap when maxRows is zero or negative. It is raised to the cached id
        // count so the database refinement cannot cut off cached candidates, e.g. maxRows 50 and
        // 120 cached ids give limit 120.
        int limit = 3000;
        if (filter.getMaxRows() > 0)
        {
            limit = filter.getMaxRows();
        }
        if ((cachedSnapshotIds != null) && (cachedSnapshotIds.size() > limit))
        {
            limit = cachedSnapshotIds.size();
        }

        // Try to get snapshot ids from DB

        Set<Long> snapshotIds = cachedSnapshotIds;
        if (cachedSnapshotIds != null && cachedSnapshotIds.size() > 0)
        {
            // For criteria the cache cannot evaluate, the cached ids are intersected in SQL with
            // the full filter through an IN list, and the result replaces the cached set.
            if (filter.hasNonCacheableItems())
            {
                useCacheOnly = false;
                // now really query the db to get ids that match cacheable as well as non cacheable items
                snapshotIds = getMachineSnapshotIds(filter, cachedSnapshotIds, limit);

                if (logger.isLoggable(Level.FINE))
                {
                    logger.fine("getting non cacheable objects from DB ANDing with cached items, found " + (snapshotIds == null ? 0 : snapshotIds.size()) + " machine snapshots that match filter");
                }
                cachedSnapshotIds = snapshotIds;

            }

        }
        else
        {
            // Reached when no cached ids are in use, because the cache was off, the filter was not
            // cacheable or the list was too large, so the ids come entirely from the database.
            snapshotIds = getMachineSnapshotIds(filter, null, limit);
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Getting machine snapshots directly from DB, found " + (snapshotIds == null ? 0 : snapshotIds.size()));
            }
        }
        // In a short-window probe, fewer ids than maxRows means the window cannot fill the page,
        // so the lookup ends before any summary query.
        if (isShortDataRangeLookup)
        {
            if ((snapshotIds != null) && (snapshotIds.size() < filter.getMaxRows()))
            {
                return new MachineSnapshotDataSummary[0];
            }
        }
        if ((snapshotIds == null) || (snapshotIds.size() <= 0))
        {
            return new MachineSnapshotDataSummary[0];
        }
        // now get summaries

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("getting machine snapshot summaries from DB using " + snapshotIds.size() + " that were found ");
        }

        // The summary query repeats the time clause, so rows outside the range are excluded even
        // when the ids came from the cache.
        String timeClause = getTimeRangeWhereClause(filter.getRangeSpecifier());

        String inClause = PerfDataUtils.getInClause(snapshotIds);
        String sql = null;

        // The literals 0 and 'blob' occupy the original_length and snapshot_data positions,
        // keeping the ten-column layout of the by-id query without transferring blob bytes;
        // readMachineSnapshot ignores those columns when readBlob is false.
        sql =
                "SELECT M.ts_ms, M.id, M.machine_id, M.cpu_usage, M.memory_usage, M.snapshot_type, M.policy_event_type, M.local_time , 0,  'blob'  FROM  "
                        + "machine_snapshot_summary M  WHERE M.id IN <ID_IN> ";
        sql += (" AND " + timeClause);

        // The IN-list text from getInClause fills the placeholder only after the time clause has
        // been appended.
        sql = PerfDataUtils.strReplace(sql, "<ID_IN>", inClause);

        // sort the results by snapshot id, since the db execution could return results out of order.
        sql += " ORDER BY M.id ";

        // After this rewrite, each parenthesised branch of the UNION carries its own ORDER BY; the
        // final order across shards comes from sortSnapshots.
        sql = MachineSnapshotDataRetriever.replaceWithArchivedQuery(filter.isArchived(), sql);

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Sql to get snapshot is: " + sql);
        }

        // Every task runs the same SQL text, each against its own shard position.
        List<GetMachineSnapshotDataSummaryTask> tasks = new ArrayList<GetMachineSnapshotDataSummaryTask>(this.shardConn.getShardSize());
        for (int shardPos = 0; shardPos < this.shardConn.getShardSize(); shardPos++)
        {
            tasks.add(new GetMachineSnapshotDataSummaryTask(sql, queryTimeout, shardConn, shardPos));
        }
        List<MachineSnapshotDataSummary> snapshotSummaries = new ArrayList<MachineSnapshotDataSummary>();
        try
        {
            Map<GetMachineSnapshotDataSummaryTask, List<MachineSnapshotDataSummary>> retMap = PerfDataUtils.executeTasksStopOnExecutionException(tasks);
            for (List<MachineSnapshotDataSummary> localResult : retMap.values())
            {
                // Each shard's list is merged into the running list and re-sorted, so the list is
                // ascending by id across all shards after the loop.
                snapshotSummaries = sortSnapshots(snapshotSummaries, localResult);
            }
        }
        catch (ExecutionException e)
        {
            // A failed shard fails the whole retrieval, so the caller does not take a partial
            // result for a complete one.
            logger.severe(e.getMessage());
            throw new InternalServerException("Failed to retrieve machine snapshot summaries in parallel", e);
        }

        // We now keep the last Limit # rows (highest ids) and return them to the caller
        int foundSummaryCount = snapshotSummaries.size();

        // Keeps the last maxRows entries, which are the highest ids. E.g. 12 summaries with
        // maxRows 5 give skipCount 7 and keep positions 7 to 11; with maxRows 0, limit stays 0 and
        // nothing is trimmed.
        limit = filter.getMaxRows();
        if (snapshotSummaries.size() < limit)
        {
            limit = snapshotSummaries.size();
        }
        if (limit > 0)
        {
            int skipCount = snapshotSummaries.size() - limit;
            snapshotSummaries = snapshotSummaries.subList(skipCount, snapshotSummaries.size());
        }
        // need to do this because the cache might inadvertently get ahead of the bulk load
        if (useCacheOnly && (foundSummaryCount < snapshotIds.size()) &&
                (minBehind < 5) && filter.getRangeSpecifier().getType().equals(TimeRangeSpecifierType.BEFORE_NOW))
        {
            // Runs when fewer summaries came back than ids, the ids were not refined in the
            // database, fewer than five shifts have been made and the range is relative to now.
            // With minBehind 0 to 4 allowed through, at most five shifts can happen.
            MachineSnapshotFilter newFilter = new MachineSnapshotFilter(filter);
            TimeRange range = newFilter.getRangeSpecifier().getTimeRange();
            long startTime = range.getStartTime().getTime();
            long endTime = range.getEndTime().getTime();
            // Both ends move back 60,000 ms, e.g. a window from 600,000 to 900,000 becomes 540,000
            // to 840,000, and the whole lookup repeats with the cache allowed.
            long newStartTime = startTime - 60000L;
            long newEndTime = endTime - 60000L;
            range.setStartTime(new Date(newStartTime));
            range.setEndTime(new Date(newEndTime));

            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Machine Snapshot Retrieve: cache is ahead of bulk load, moving back time to: " + range);
            }

            // The retry's result replaces the current one outright, even if it holds fewer
            // summaries.
            MachineSnapshotDataSummary[] newSnapshotSummaries = this.getMachineSnapshotsInternal(newFilter, true, minBehind + 1, isShortDataRangeLookup);
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("Machine Snapshot Retrieve: cache is ahead of bulk load, moving back one minute, got: " + (newSnapshotSummaries == null ? 0 : newSnapshotSummaries.length));
            }

            return newSnapshotSummaries;
        }

        // The returned array is ascending by id.
        return snapshotSummaries.toArray(new MachineSnapshotDataSummary[snapshotSummaries.size()]);

    }

    /**
     * Runs the id query on all shards and returns at most limit ids, keeping the largest when
     * trimming is needed. With a cache set, an IN placeholder is added and the ids are passed as
     * an array to executeSqlQueryOnAllShardsWithIds.
     */
    private Set<Long> getMachineSnapshotIds(MachineSnapshotFilter scope, Set<Long> cacheSet, int limit) throws SQLException, InternalServerException
    {

        boolean isCached = false;
        if (cacheSet != null)
        {
            isCached = true;
        }
        String whereClause = getSummaryWhereFilter(scope, isCached);

        String sql = "SELECT id FROM machine_snapshot_summary M WHERE <WHERE_CLAUSE> ";
        sql = PerfDataUtils.strReplace(sql, "<WHERE_CLAUSE>", whereClause);

        long[] inlist;
        if (cacheSet != null)
        {
            sql += (" " + "  AND M.id IN <INLIST> ");
            inlist = ArrayUtils.toPrimitive(cacheSet.toArray(new Long[cacheSet.size()]));
        }
        else
        {
            inlist = new long[0];
        }

        // A non-positive limit becomes 1,000,000, so the LIMIT clause always gets a positive
        // number.
        if (limit <= 0)
        {
            limit = 1000000;
        }
        // Appended before the archive rewrite, so the live and archive branches are each ordered
        // and capped on their own.
        sql += ("\nORDER BY id DESC LIMIT " + limit);

        sql = MachineSnapshotDataRetriever.replaceWithArchivedQuery(scope.isArchived(), sql);

        // When both tables are unioned, this second ORDER BY and LIMIT applies to the union
        // result, capping the combined list at limit again.
        if (!scope.isArchived())
        {
            sql += ("\nORDER BY id DESC LIMIT " + limit);
        }

        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Get Machine Snapshot ids SQL is: " + sql);
        }
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("Get Machine Snapshot ids SQL inlist is: " + Arrays.toString(inlist));
        }

        // The code reads the id list from element 0. Each shard may contribute up to limit ids, so
        // getLimitedResult then picks the largest ids overall.
        List<Long>[] resultList = shardConn.executeSqlQueryOnAllShardsWithIds(sql, 1, limit, queryTimeout,
                true, inlist);

        return getLimitedResult(resultList[0], limit);

    }

    /**
     * Gets the largest snapshot ids among the given result set.
     * Note that the given result contains snapshot ids from all the shards.
     *
     * @param curResult
     * @param limit
     * @return
     */
    private Set<Long> getLimitedResult(List<Long> curResult, int limit)
    {
        // The set drops repeated ids, so the result can hold fewer than limit entries if the list
        // has duplicates among the largest ids.
        Set<Long> finalResult = new LinkedHashSet<Long>();
        // A list shorter than limit is kept whole in its own order. Otherwise ids are sorted
        // descending and the first limit are taken, e.g. [5, 9, 2, 7] with limit 2 gives {9, 7}.
        if (limit > curResult.size())
        {
            finalResult.addAll(curResult);
            return finalResult;
        }
        Long[] resultArray = curResult.toArray(new Long[curResult.size()]);
        Arrays.sort(resultArray, Collections.reverseOrder());

        for (int pos = 0; pos < limit; pos++)
        {
            finalResult.add(resultArray[pos]);
        }
        return finalResult;
    }

    /**
     * Builds the id query condition by putting each optional part in front of the time clause.
     * E.g. machine 7 and start id 100 give roughly "M.id >= 100 AND ( ( M.machine_id = 7 ) ) AND (
     * M.ts_ms >= ... )". A start or end id of zero or less adds no bound.
     */
    private String getSummaryWhereFilter(MachineSnapshotFilter scope, boolean isCached)
    {
        String sql = " <TIME_RANGE> ";
        String timeClause = getTimeRangeWhereClause(scope.getRangeSpecifier());
        sql = PerfDataUtils.strReplace(sql, "<TIME_RANGE>", timeClause);


        String machineIdsClause = getMachineIdWhereClause(scope.getMachineIds());
        if (machineIdsClause != null)
        {
            sql = (machineIdsClause + " AND " + sql);
        }
        if (scope.getStartSnapshotId() > 0)
        {
            sql = " M.id >= " + scope.getStartSnapshotId() + " AND " + sql;
        }
        if (scope.getEndSnapshotId() > 0)
        {
            sql = " M.id <= " + scope.getEndSnapshotId() + " AND " + sql;
        }
        // The snapshot type clause comes first, with its own trailing AND, or an empty string when
        // no types were given.
        String tmpSql = getSummaryWhereFilterNonCached(scope);
        sql = tmpSql + sql;

        return sql;
    }

    private String getSummaryWhereFilterNonCached(MachineSnapshotFilter scope)
    {

        String snapshotTypeClause = getSnapshotTypeWhereClause(scope.getSnapshotTypes(), scope.getPolicyEventTypes());
        if (snapshotTypeClause != null)
        {
            return (snapshotTypeClause + " AND ");
        }
        return "";
    }

    /**
     * Without a specifier, the condition matches every row with a positive ts_ms.
     */
    private String getTimeRangeWhereClause(TimeRangeSpecifier timeRangeSpecifier)
    {
        if (timeRangeSpecifier == null)
        {
            return " ( M.ts_ms > 0 ) ";
        }
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();

        // The bounds are widened to whole minutes, e.g. a start of 125,000 ms becomes 120,000 ms,
        // so snapshots stamped within the edge minutes are kept.
        long startTime = ClockUtils.roundDownTimestampToLastMinute(timeRange.getStartTime().getTime());
        long endTime = ClockUtils.roundUpTimestampToNextMinute(timeRange.getEndTime().getTime());

        StringBuilder timeClauseBuilder = new StringBuilder();
        timeClauseBuilder.append(" ( M.ts_ms >= ").append(startTime).append(" AND M.ts_ms <= ").append(endTime).append(" ) ");

        return timeClauseBuilder.toString();
    }

    /**
     * Joins equality tests with OR inside one pair of parentheses so the OR stays grouped when
     * combined with AND, e.g. ids 4 and 7 give " (  ( M.machine_id = 4 )  OR  ( M.machine_id = 7 )
     * ) ". It returns null for a null or empty array.
     */
    private String getMachineIdWhereClause(long[] machineIds)
    {
        if (!ArrayUtils.isEmpty(machineIds))
        {
            StringBuilder queryBuilder = new StringBuilder();

            for (long machineId : machineIds)
            {
                if (queryBuilder.length() <= 0)
                {
                    queryBuilder.append(" ( ");
                }
                else
                {
                    queryBuilder.append(" OR ");
                }

                queryBuilder.append(" ( M.machine_id = " + machineId + " ) ");
            }
            queryBuilder.append(" ) ");

            return queryBuilder.toString();
        }
        return null;
    }


    /**
     * PERIODIC adds one condition. POLICY_TRIGGERED adds one condition per policy event type that
     * pairs type and event, e.g. two event types give two parts. All parts are ORed inside
     * parentheses. The compared text is the toString of the AgentAPI enum constants, the same
     * names readMachineSnapshot parses back with valueOf.
     */
    private String getSnapshotTypeWhereClause(MachineSnapshotType[] snapshotTypes, MachineSnapshotPolicyEventType[] policyEventTypes)
    {
        if (!ArrayUtils.isEmpty(snapshotTypes))
        {
            List<String> snapshotTypeSubParts = new ArrayList<String>();
            if (ArrayUtils.contains(snapshotTypes, MachineSnapshotType.PERIODIC))
            {
                snapshotTypeSubParts.add("M.snapshot_type = '" + AgentAPI.MachineSnapshotType.PERIODIC.toString() + "'");
            }
            if (ArrayUtils.contains(snapshotTypes, MachineSnapshotType.POLICY_TRIGGERED))
            {
                if (ArrayUtils.isEmpty(policyEventTypes))
                {
                    // Policy-triggered snapshots can only be selected together with at least one
                    // event type, so an empty or null event array throws instead of building a
                    // partial clause.
                    throw new IllegalArgumentException("Policy Event Type not specified for Policy Triggered snapshots..");
                }
                for (MachineSnapshotPolicyEventType policyEventType : policyEventTypes)
                {
                    snapshotTypeSubParts.add("M.snapshot_type = '" + AgentAPI.MachineSnapshotType.POLICY_TRIGGERED.toString() + "' AND M.policy_event_type = '"
                            + policyEventType.toString() + "'");
                }
            }

            StringBuilder queryBuilder = new StringBuilder();
            for (String subQuery : snapshotTypeSubParts)
            {
                if (queryBuilder.length() <= 0)
                {
                    queryBuilder.append(" ( ");
                }
                else
                {
                    queryBuilder.append(" OR ");
                }

                queryBuilder.append(" ( " + subQuery + " ) ");
            }
            queryBuilder.append(" ) ");

            return queryBuilder.toString();
        }
        return null;
    }

    /**
     * Runs the shared summary SQL against one shard; the super call gives ADTask the failure
     * message and the SEVERE log level.
     */
    private class GetMachineSnapshotDataSummaryTask extends ADTask<List<MachineSnapshotDataSummary>>
    {
        private String sql;
        private int queryTimeout;
        private PerfDataConnection shardConn;
        /**
         * The shard position this task queries, from 0 to shard count minus one.
         */
        int shardId;

        private GetMachineSnapshotDataSummaryTask(String sql, int queryTimeout, PerfDataConnection shardConn, int shardId)
        {
            super("Failed to retrieve Machine Snapshots in parallel", Level.SEVERE);
            this.sql = sql;
            this.queryTimeout = queryTimeout;
            this.shardConn = shardConn;
            this.shardId = shardId;
        }

        @Override
        public List<MachineSnapshotDataSummary> call() throws Exception
        {
            return getMachineSnapshotDataSummaryInParallel(shardId, this.sql, this.shardConn, this.queryTimeout);
        }

        /**
         * Reads rows without blobs and keeps only each row's summary, in the shard's row order.
         */
        private List<MachineSnapshotDataSummary> getMachineSnapshotDataSummaryInParallel(int shardID, String sql, PerfDataConnection shardConn, int queryTimeout) throws SQLException, InternalServerException
        {
            List<MachineSnapshotDataSummary> snapshotSummaries = new ArrayList<MachineSnapshotDataSummary>();

            MachineSnapshotData[] snapshots = getMachineSnapshotsFromDb(shardID, sql, shardConn, queryTimeout, /*readBlob*/
                    false);

            for (MachineSnapshotData snapshot : snapshots)
            {
                snapshotSummaries.add(snapshot.getMachineSnapshotDataSummary());
            }
            return snapshotSummaries;
        }
    }

    /**
     * Executes one query on one shard and decodes every row. Any failure surfaces as
     * InternalServerException, and the statement, result set and connection are closed whether or
     * not it succeeds.
     */
    private MachineSnapshotData[] getMachineSnapshotsFromDb(int shardID, String sql, PerfDataConnection shardConn, int queryTimeout, boolean readBlob) throws SQLException, InternalServerException
    {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        DataSource shardDS = shardConn.getShardDataSource(shardID);
        Connection conn = null;

        SqlDiagnostics diagnostics = SqlDiagnostics.get();
        // Records the SQL in SqlDiagnostics for the length of the query; the finally block resets
        // it on every path.
        diagnostics.accumulate(sql);

        boolean fine = logger.isLoggable(Level.FINE);
        MachineSnapshotData[] snapshots = null;
        try
        {
            conn = shardDS.getConnection();
            stmt = conn.prepareStatement(sql);
            // When request timeouts are enabled, the current controller-wide value wins; otherwise
            // a positive queryTimeout is applied, and zero or less leaves the driver default.
            if(RequestOrigin.isRequestTimeOutEnabled())
            {
                stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds()); // use the controller-wide query timeout
            }
            else if (queryTimeout > 0)
            {
                stmt.setQueryTimeout(queryTimeout);
            }
            if (fine)
            {
                logger.fine("About to execute query: " + sql);
            }
            rs = stmt.executeQuery();

            snapshots = readMachineSnapshot(rs, readBlob);

        } catch (MySQLTimeoutException te) {
            // A MySQL timeout gets its own message. Any other failure, including decode errors
            // thrown by readMachineSnapshot, is wrapped generically.
            throw new InternalServerException(" Query execution timed out ", te);
        } catch (Exception e) {
            throw new InternalServerException("Error while reading machine snapshot(s) from the database.", e);
        } finally {
            PerfDataUtils.close(stmt, rs);
            PerfDataUtils.close(conn);
            diagnostics.reset();
        }
        return snapshots;
    }

    /**
     * Turns each row into one MachineSnapshotData in result order. The three builders are reused
     * and cleared per row, and the contents are decoded only when readBlob is true.
     */
    private MachineSnapshotData[] readMachineSnapshot(ResultSet rs, boolean readBlob) throws SQLException, IOException, DataFormatException, ClassNotFoundException
    {
        List<MachineSnapshotData> snapshots = new ArrayList<MachineSnapshotData>();

        MachineSnapshotData.Builder snapshotBuilder = MachineSnapshotData.newBuilder();
        MachineSnapshotDataSummary.Builder snapshotSummaryBuilder = MachineSnapshotDataSummary.newBuilder();

        MachineSnapshotContents.Builder contentsBuilder = MachineSnapshotContents.newBuilder();

        while (rs.next())
        {
            snapshotBuilder.clear();

            snapshotSummaryBuilder.clear();

            snapshotSummaryBuilder.setControllerTime(rs.getLong(PerfDataConstants.MACHINE_SNAPSHOT_CONTROLLER_SNAPSHOT_TIME));
            snapshotSummaryBuilder.setId(rs.getLong(PerfDataConstants.MACHINE_SNAPSHOT_ID));
            snapshotSummaryBuilder.setMachineId(rs.getLong(PerfDataConstants.MACHINE_SNAPSHOT_MACHINE_ID));
            snapshotSummaryBuilder.setCpuUsage(rs.getInt(PerfDataConstants.MACHINE_SNAPSHOT_CPU_USAGE));
            snapshotSummaryBuilder.setMemoryUsage(rs.getInt(PerfDataConstants.MACHINE_SNAPSHOT_MEMORY_USAGE));

            // valueOf needs the stored text to name an existing constant; any other value throws,
            // and getMachineSnapshotsFromDb wraps that as InternalServerException.
            snapshotSummaryBuilder.setSnapshotType(AgentAPI.MachineSnapshotType.valueOf(rs.getString(PerfDataConstants.MACHINE_SNAPSHOT_SNAPSHOT_TYPE)));
            snapshotSummaryBuilder.setPolicyEventType(AgentAPI.MachineSnapshotPolicyEventType.valueOf(rs.getString(PerfDataConstants.MACHINE_SNAPSHOT_POLICY_EVENT_TYPE)));
            snapshotSummaryBuilder.setLocalStartTime(rs.getLong(PerfDataConstants.MACHINE_SNAPSHOT_LOCAL_START_TIME));

            // The archived flag comes from the memory store's record of the id, not from which
            // table the row was read.
            snapshotSummaryBuilder.setArchived(isSnapshotArchived(snapshotSummaryBuilder.getId()));

            snapshotBuilder.setMachineSnapshotDataSummary(snapshotSummaryBuilder.build());

            if (readBlob)
            {
                contentsBuilder.clear();

                // The whole blob is read into memory, and the original length is passed along with
                // the compressed bytes to the inflating reader.
                contentsBuilder.setOriginalLength(rs.getInt(PerfDataConstants.MACHINE_SNAPSHOT_ORIGINAL_LENGTH));
                Blob compressedSnapshot = rs.getBlob(PerfDataConstants.MACHINE_SNAPSHOT_COMPRESSED_CONTENTS);
                InputStream stream = compressedSnapshot.getBinaryStream();
                contentsBuilder.setCompressedData(ByteString.copyFrom(FileUtil.inputStreamToByteArray(stream)));

                snapshotBuilder.setMachineSnapshotContents(MachineSnapshotManagerUtil.inflateAndReadMachineSnapshotFromBinary(contentsBuilder).build());
            }

            snapshots.add(snapshotBuilder.build());
        }

        return snapshots.toArray(new MachineSnapshotData[snapshots.size()]);
    }

    /**
     * Returns a new list holding both inputs, ascending by id. Collections.sort is stable, so
     * equal ids keep their order; since it is called once per shard, the growing list is re-sorted
     * on each call.
     */
    private List<MachineSnapshotDataSummary> sortSnapshots(List<MachineSnapshotDataSummary> snapshotList1, List<MachineSnapshotDataSummary> snapshotList2)
    {
        List<MachineSnapshotDataSummary> sortedSnapshots = new ArrayList<MachineSnapshotDataSummary>();
        sortedSnapshots.addAll(snapshotList1);
        sortedSnapshots.addAll(snapshotList2);
        Collections.sort(sortedSnapshots, new Comparator<MachineSnapshotDataSummary>()
        {
            @Override
            public int compare(MachineSnapshotDataSummary o1, MachineSnapshotDataSummary o2)
            {
                if (o1.getId() < o2.getId())
                {
                    return -1;
                }
                if (o1.getId() > o2.getId())
                {
                    return 1;
                }
                else
                {
                    return 0;
                }
            }
        });

        return sortedSnapshots;

    }

    /**
     * Collects ids from the archive summary table on all shards, with a row cap of
     * Integer.MAX_VALUE and timeout 0, and returns an empty list when no result arrays come back.
     */
    public List<Long> getArchivedSnapshotIds()
    {
        String sql = "SELECT id FROM machine_snapshot_archive_summary ";
        List<Long>[] results = this.shardConn.executeSqlQueryOnAllShards(sql, 1, Integer.MAX_VALUE, 0);
        if (!ArrayUtils.isEmpty(results))
        {
            return results[0];
        }
        return Collections.emptyList();

    }

    /**
     * Depends on the process-wide memory store, so the answer reflects what that store currently
     * records.
     */
    private boolean isSnapshotArchived(long snapshotId)
    {
        MachineSnapshotMemoryDataStore store = MachineSnapshotMemoryDataStore.getMemoryDataStore();
        return store.isArchived(snapshotId);
    }

    /**
     * Every occurrence of "machine_snapshot_" is rewritten, e.g. machine_snapshot_summary becomes
     * machine_snapshot_archive_summary. With both tables, UNION rather than UNION ALL drops rows
     * that appear identically in both branches.
     */
    public static String replaceWithArchivedQuery(boolean archivedOnly, String sql)
    {
        // get the sql from the archive tables as well
        String archivedSql = PerfDataUtils.strReplace(sql, "machine_snapshot_", "machine_snapshot_archive_");
        if (archivedOnly)
        {
            // Only archived
            sql = archivedSql;
        }
        else
        {
            // need both archive and non-archive
            sql = " ( " + sql + " )\nUNION\n( " + archivedSql + " ) ";
        }
        return sql;
    }
}
