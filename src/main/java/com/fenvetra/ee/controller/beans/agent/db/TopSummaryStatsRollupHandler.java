/*
 * Rolls top-summary-stats rows up into coarser MySQL tables: raw rows in top_summary_stats into
 * five-minute tier and app tables and into hourly node, tier and app tables, and hourly node rows
 * into half-day node, tier and app tables. Each handle*Rollup entry point reads the min/max
 * timestamps of a source and a target table through getTopSummaryStatsStats. It then works out a
 * window of completed buckets the target still lacks and runs the per-level methods in node,
 * component, app order, because each level reads the table the previous one wrote. The per-level
 * methods fill a ranked INSERT IGNORE ... SELECT template through getRollupSqlByRank and run it in
 * doRollup, which first seeds the MySQL session variables the ranking needs on the same
 * connection. After hourly and five-minute rollups that inserted rows, addRollupDataToCache copies
 * the new rows into the shared TopSummaryStatsMemoryStore.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.tss.TopSummaryStatsDBTables;
import com.fenvetra.ee.controller.beans.agent.tss.cache.TopSummaryStatsMemoryStore;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Keeps no rollup bookkeeping of its own: each entry point derives its window from the current
 * min/max timestamps of the tables, so the tables themselves are the only record of how far each
 * level has progressed.
 */
public class TopSummaryStatsRollupHandler {
    
    /**
     * Supplies doRollup with a DataSource per shard and runs the min/max timestamp query for
     * getTopSummaryStatsStats; it is assigned only in the constructor.
     */
    private PerfDataConnection shardConn;
    /**
     * Supplied by the caller; FINE records the window arithmetic and the generated SQL, SEVERE
     * records failed lookups and failed rollup statements.
     */
    private final Logger logger;

    public TopSummaryStatsRollupHandler(PerfDataConnection shardConn, Logger logger) {
        this.shardConn = shardConn;
        this.logger = logger;
    }

    /**
     * Rolls completed 12-hour buckets from the hourly node table into the half-day node, tier and
     * app tables and returns the window's endTime, or 0 when the source is empty, the target is
     * not a full bucket behind, a min/max lookup throws SQLException, or the last step inserts
     * nothing. The returned value follows only the app step: if it fails or inserts nothing the
     * result is 0 even when the node and tier steps inserted rows. rollupEverything matters only
     * when the target is more than three buckets behind. This rollup does not update the memory
     * cache.
     */
    public long handleHalfDayRollup(boolean rollupEverything, boolean force) {
        // Stays 0 on every path that skips, fails or inserts nothing at the app level.
        long lastRollupTime = 0;
        long startTime = 0;
        long endTime = 0;

        try {
            // result holds {min ts_ms, max ts_ms}; only the max is used. A max of 0 means the
            // hourly node table is empty, or the lookup failed and getTopSummaryStatsStats
            // reported {0, 0}, so there is nothing to roll up.
            long result[] = getTopSummaryStatsStats(TopSummaryStatsFrequency.HOUR, EntityType.APPLICATION_COMPONENT_NODE);
            long maxSource = result[1];
            if(maxSource == 0) {
                return lastRollupTime;
            }
            // Floors maxSource to an epoch-aligned 12-hour boundary with integer division, e.g.
            // 100,000,000 / 43,200,000 = 2, giving 86,400,000. The bucket starting at that
            // boundary may still be gaining hourly rows and stays out of the window. The int
            // products in this method peak at 129,600,000 for three buckets, well below
            // Integer.MAX_VALUE, before being widened to long.
            long lastPassingTwelveHour = (maxSource / (12 * 60 * 60 * 1000)) * (12 * 60 * 60 * 1000);

            // An empty half-day node table gives maxTarget 0, so the difference equals the whole
            // boundary value and the backlog branch below is taken.
            result = getTopSummaryStatsStats(TopSummaryStatsFrequency.HALF_DAY, EntityType.APPLICATION_COMPONENT_NODE);
            long maxTarget = result[1];
            // maxTarget is the start of the newest half-day bucket already written. A difference
            // of exactly 12 hours means that bucket lies directly before the open one, so nothing
            // complete is pending.
            long sourceToTargetTimeDiff = lastPassingTwelveHour - maxTarget;

            logger.log(Level.FINE, "--------- ROLL UP HALF DAY -----------");
            logger.log(Level.FINE, "maxSource: " + new Date(maxSource));
            logger.log(Level.FINE, "maxTarget: " + new Date(maxTarget));
            logger.log(Level.FINE, "lastPassingTwelveHour: " + new Date(lastPassingTwelveHour));
            logger.log(Level.FINE, "sourceToTargetTimeDiff: " + sourceToTargetTimeDiff);

            // The comparison is strict. For example, maxTarget 43,200,000 and boundary 129,600,000
            // give 86,400,000 (24 hours), so the bucket starting at 86,400,000 is pending.
            if (sourceToTargetTimeDiff > 12 * 60 * 60 * 1000) {
                // we are more than 12 hours ahead
                startTime = 0;
                // One millisecond before the boundary, so the still-open bucket that starts at
                // lastPassingTwelveHour is kept out of the time filter.
                endTime = lastPassingTwelveHour - 1;
                // When the target is more than three buckets behind (over 129,600,000 ms), the
                // window either starts at 0 or is capped at the last three full buckets; older
                // buckets before that start are not rolled up in this call.
                if(sourceToTargetTimeDiff > 3 * 12 * 60 * 60 * 1000) {
                    if (rollupEverything) {
                        logger.log(Level.FINE, "handleHalfDayRollup:everything");
                        startTime = 0;
                    } else {
                        // Example: boundary 259,200,000 gives a start of 129,600,000, covering the
                        // buckets at 129,600,000, 172,800,000 and 216,000,000.
                        startTime = lastPassingTwelveHour - (3 * 12 * 60 * 60 * 1000);
                        logger.log(Level.FINE, "Target is more than 3 buckets (3*12 hours) behind");
                    }
                } else {
                    // Continues with the bucket after the newest one written. In the example above
                    // this gives start 86,400,000 and end 129,599,999, which is a single bucket.
                    startTime = maxTarget + (12 * 60 * 60 * 1000);
                    logger.log(Level.FINE, "Target is less than 3 buckets (3*12 hours) behind");
                }

                logger.log(Level.FINE, "startTime: " + new Date(startTime));
                logger.log(Level.FINE, "endTime: " + new Date(endTime));

                // The node level runs first. It reads top_summary_stats_one_hour and writes
                // top_summary_stats_half_day, which the tier step reads next, so reordering these
                // three calls would roll up stale or absent rows.
                int rollupCountNodeToNode = handleHalfDayRollupByNode(startTime, endTime);
                logger.log(Level.FINE, "TSS Half Day roll up for node to node count: " + rollupCountNodeToNode);
                // doRollup returns -1 on failure and 0 when no row was inserted; both cases reset
                // lastRollupTime to 0.
                if (rollupCountNodeToNode <= 0) {
                    lastRollupTime = 0;
                } else {
                    // This is the inclusive window end, e.g. 129,599,999, not the boundary itself.
                    lastRollupTime = endTime;
                }


                // Reads the half-day node rows just written and collapses them per component,
                // dropping node_id from the grouping.
                int rollupCountNodeToComponent = handleHalfDayRollupByComponent(startTime, endTime);
                logger.log(Level.FINE, "TSS Half Day roll up for node to component count: " + rollupCountNodeToComponent);
                if (rollupCountNodeToComponent <= 0) {
                    lastRollupTime = 0;
                } else {
                    lastRollupTime = endTime;
                }


                // Reads the half-day tier rows and collapses them per application. Because this is
                // the last step, its count alone decides the value returned.
                int rollupCountComponentToApp = handleHalfDayRollupByApp(startTime, endTime);
                logger.log(Level.FINE, "TSS Half Day roll up for component to app count: " + rollupCountComponentToApp);
                if (rollupCountComponentToApp <= 0) {
                    lastRollupTime = 0;
                } else {
                    lastRollupTime = endTime;
                }
            } else {
                logger.log(Level.FINE, "sourceToTargetTimeDiff: " + sourceToTargetTimeDiff + " is less then 12 hour, so 12 HOUR ROLLUP SKIPPED");
            }


        } catch (SQLException ex) {
            // This handler is reached only through getTopSummaryStatsStats, which declares
            // SQLException. doRollup handles its own failures and reports them as -1.
            logger.log(Level.SEVERE, "TSS Five min roll up for node to component failed", ex);
        }
        return lastRollupTime;
    }

    /**
     * Rolls completed one-hour buckets from top_summary_stats into the hourly node, tier and app
     * tables. It uses the same window rules as the half-day rollup with one-hour buckets and a
     * three-hour cap. Each level that inserts rows is also read back into the memory cache. It
     * returns endTime when the app step inserted rows and 0 otherwise, including when the
     * five-minute node table is empty.
     */
    public long handleOneHourRollup(boolean rollupEverything, boolean force) {
        logger.log(Level.FINE, "------ HOUR ROLL UP -------");
        long lastRollupTime = 0;
        long startTime = 0;
        long endTime = 0;

        try {
            // Progress is judged only by the newest ts_ms of the five-minute node table against
            // the hourly node table. The tier and app tables are not consulted, so the node level
            // sets the window for all three steps.
            long result[] = getTopSummaryStatsStats(TopSummaryStatsFrequency.FIVE_MIN, EntityType.APPLICATION_COMPONENT_NODE);
            long maxSource = result[1];
            if(maxSource == 0) {
                return lastRollupTime;
            }
            // Example: maxSource 12,300,000 (3 h 25 min) floors to 10,800,000; the hour starting
            // there is still open and is left out.
            long lastPassingHourSource = (maxSource / (60 * 60 * 1000)) * (60 * 60 * 1000);

            result = getTopSummaryStatsStats(TopSummaryStatsFrequency.HOUR, EntityType.APPLICATION_COMPONENT_NODE);
            long maxTarget = result[1];
            logger.log(Level.FINE, "max source: " + new Date(maxSource));
            logger.log(Level.FINE, "last Passing Hour Source: " + new Date(lastPassingHourSource));
            logger.log(Level.FINE, "max target: " + new Date(maxTarget));

            // Example: with maxTarget 3,600,000 the difference is 7,200,000. That passes the check
            // below and, being under three hours, gives start 7,200,000 and end 10,799,999, which
            // is the single hour starting at 2 h.
            long sourceToTargetTimeDiff = lastPassingHourSource - maxTarget;
            logger.log(Level.FINE, "source To Target Time Diff: " + sourceToTargetTimeDiff);

            // A difference of exactly one hour means the newest hourly bucket sits just before the
            // open hour, so no complete hour is pending.
            if (sourceToTargetTimeDiff > 60 * 60 * 1000) {
                // we are atleast 1 hour ahead
                startTime = 0;
                endTime = lastPassingHourSource - 1;
                if(sourceToTargetTimeDiff > 3 * 60 * 60 * 1000) {
                    if (rollupEverything) {
                        logger.log(Level.FINE, "handleOneHourRollup:everything");
                        startTime = 0;
                    } else {
                        // Caps the catch-up at the last three full hours. An empty target
                        // (maxTarget 0) lands here unless rollupEverything is set.
                        startTime = lastPassingHourSource - (3 * 60 * 60 * 1000);
                    }
                } else {
                    // Starts at the hour after the newest one already written.
                    startTime = maxTarget + (60 * 60 * 1000);
                }

                logger.log(Level.FINE, "startTime: " + new Date(startTime));
                logger.log(Level.FINE, "endTime: " + new Date(endTime));

                // Writes top_summary_stats_one_hour, which handleOneHourRollupByComponent reads
                // next; handleHalfDayRollupByNode later reads the same table as its source.
                int rollupCountNodeToNode = handleOneHourRollupByNode(startTime, endTime);
                logger.log(Level.FINE, "TSS One hour roll up for node to node count: " + rollupCountNodeToNode);
                if (rollupCountNodeToNode <= 0) {
                    lastRollupTime = 0;
                } else {
                    // On a positive count, the same startTime/endTime window is read back from the
                    // hourly node table into the memory cache, using shard 0 as doRollup does.
                    lastRollupTime = endTime;
                    // And since we rolled up something remember it in the cache as well
                    if (rollupCountNodeToNode > 0) {
                        //add rollup data to cache
                        addRollupDataToCache(TopSummaryStatsFrequency.HOUR, EntityType.APPLICATION_COMPONENT_NODE, startTime, endTime, 0);
                    }
                }


                // Reads the hourly node rows just written and stores ranked per-component rows in
                // top_summary_stats_tier_one_hour; these are cached under APPLICATION_COMPONENT.
                int rollupCountNodeToComponent = handleOneHourRollupByComponent(startTime, endTime);
                logger.log(Level.FINE, "TSS One hour roll up for node to component count: " + rollupCountNodeToComponent);
                if (rollupCountNodeToComponent <= 0) {
                    lastRollupTime = 0;
                } else {
                    lastRollupTime = endTime;
                    // And since we rolled up something remember it in the cache as well
                    if (rollupCountNodeToComponent > 0) {
                        // Add rolled up data to cache
                        addRollupDataToCache(TopSummaryStatsFrequency.HOUR, EntityType.APPLICATION_COMPONENT, startTime, endTime, 0);
                    }
                }


                // Rolls tier rows up to app rows. As the last step, its count alone decides the
                // returned lastRollupTime.
                int rollupCountComponentToApp = handleOneHourRollupByApp(startTime, endTime);
                logger.log(Level.FINE, "TSS One hour roll up for component to app count: " + rollupCountComponentToApp);
                if (rollupCountComponentToApp <= 0) {
                    lastRollupTime = 0;
                } else {
                    lastRollupTime = endTime;
                    // And since we rolled up something remember it in the cache as well
                    if (rollupCountComponentToApp > 0) {
                        // Add rolled up data to cache
                        addRollupDataToCache(TopSummaryStatsFrequency.HOUR, EntityType.APPLICATION, startTime, endTime, 0);
                    }
                }
            } else {
                logger.log(Level.FINE, "sourceToTargetTimeDiff: " + sourceToTargetTimeDiff + " is less then 1 hour, so HOUR ROLLUP SKIPPED");
            }


        } catch (SQLException ex) {
            // As in handleHalfDayRollup, only the min/max lookups can reach this handler.
            logger.log(Level.SEVERE, "TSS Five min roll up for node to component failed", ex);
        }
        return lastRollupTime;
    }

    /**
     * Rolls raw five-minute rows into the five-minute tier and app tables. It does not floor to a
     * boundary: the window ends at maxSource itself. Unless force is true, it waits until the
     * clock is at least two minutes past maxSource. There is no node step because the source is
     * already per node. Each level that inserts rows is also pushed into the cache.
     */
    public long handleFiveMinRollup(boolean rollupEverything, boolean force) {

        long lastRollupTime = 0;
        long startTime = 0;
        long endTime = 0;

        try {
            // An empty node table is treated as a fresh start, and the method returns 0 without
            // touching either target.
            long result[] = getTopSummaryStatsStats(TopSummaryStatsFrequency.FIVE_MIN, EntityType.APPLICATION_COMPONENT_NODE);
            long maxSource = result[1];
            if(maxSource == 0) {
                logger.log(Level.FINE, "Fresh startup: Not doing any rollup");
                return lastRollupTime;
            }
            
            // The target checked is the tier table, so the app table's progress is never measured;
            // the app step follows whatever window the tier lag produces.
            result = getTopSummaryStatsStats(TopSummaryStatsFrequency.FIVE_MIN, EntityType.APPLICATION_COMPONENT);
            long maxTarget = result[1];
            // Both values are bucket timestamps. For example, maxSource 3,600,000 and maxTarget
            // 3,000,000 differ by 600,000, leaving two buckets pending (3,300,000 and 3,600,000).
            long sourceToTargetTimeDiff = maxSource - maxTarget;

            // The isLoggable guard avoids building the Date strings when FINE is off.
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "--------- ROLL UP FIVE MIN -----------");

                logger.log(Level.FINE, "maxSource: " + new Date(maxSource));
                logger.log(Level.FINE, "maxTarget: " + new Date(maxTarget));
                logger.log(Level.FINE, "sourceToTargetTimeDiff: " + sourceToTargetTimeDiff);
            }

            // This check is inclusive, unlike the hour and half-day ones. A five-minute lag means
            // exactly one bucket, the one at maxSource, is missing, because no open bucket is
            // excluded here.
            if (sourceToTargetTimeDiff >= 5 * 60 * 1000) {
                // we are atleast 5 minutes ahead
                long currentTimeMs = ClockUtils.getCurrentTime();
                long currentTimeToMaxSourceDiff = currentTimeMs - maxSource;
                // Keeps the newest bucket out of the rollup until the clock is two minutes past
                // it. For example, maxSource 3,600,000 and current time 3,660,000 (60 s later)
                // return 0 without rolling. force skips this wait.
                if(force == false && currentTimeToMaxSourceDiff < 2 * 60 * 1000) {
                    logger.log(Level.FINE, "currentTimeMs: " + new Date(currentTimeMs) + " is not 2 minutes ahead of max source, not enough time gap tp roll up");
                    return 0;
                }
                startTime = 0;
                // The window includes the newest bucket, unlike the coarser rollups, which stop
                // one millisecond before a boundary.
                endTime = maxSource;
                // Applies when the target is more than three buckets behind (over 900,000 ms).
                if (sourceToTargetTimeDiff > (5 * 3 * 60 * 1000)) {
                    if (rollupEverything) {
                        logger.log(Level.FINE, "handleFiveMinRollup:everything");
                        startTime = 0;
                    } else {
                        // Starts ten minutes before maxSource, at the bucket two before the
                        // newest, so the window spans the latest three bucket timestamps.
                        startTime = maxSource - (10 * 60 * 1000);
                    }
                    
                } else {
                    // In the example above, start becomes 3,300,000 and end 3,600,000.
                    startTime = maxTarget + (5 * 60 * 1000);
                }

                logger.log(Level.FINE, "startTime: " + new Date(startTime));
                logger.log(Level.FINE, "endTime: " + new Date(endTime));

                // Writes top_summary_stats_tier_five_min, which the app step below reads, so the
                // app step sees only tier rows inserted by this or earlier calls.
                int rollupCountNodeToComponent = handleFiveMinRollupByComponent(startTime, endTime);
                logger.log(Level.FINE, "TSS Five min roll up for node to component count: " + rollupCountNodeToComponent);
                if (rollupCountNodeToComponent <= 0) {
                    lastRollupTime = 0;
                } else {
                    lastRollupTime = endTime;
                    // And since we rolled up something remember it in the cache as well
                    if(rollupCountNodeToComponent > 0) {
                        // add rollup data to cache
                        addRollupDataToCache(TopSummaryStatsFrequency.FIVE_MIN, EntityType.APPLICATION_COMPONENT, startTime, endTime, 0);
                    }
                }


                // Its count alone decides lastRollupTime.
                int rollupCountComponentToApp = handleFiveMinRollupByApp(startTime, endTime);
                logger.log(Level.FINE, "TSS Five min roll up for component to app count: " + rollupCountComponentToApp);
                if (rollupCountComponentToApp <= 0) {
                    lastRollupTime = 0;
                } else {
                    lastRollupTime = endTime;
                    // And since we rolled up something remember it in the cache as well
                    if(rollupCountComponentToApp > 0) {
                        // add rolled up data to cache
                        addRollupDataToCache(TopSummaryStatsFrequency.FIVE_MIN, EntityType.APPLICATION, startTime, endTime, 0);
                    }
                }
            } else {
                logger.log(Level.FINE, "sourceToTargetTimeDiff: " + sourceToTargetTimeDiff + " is less then 5 minutes, so FIVE MIN ROLLUP SKIPPED");
            }


        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "TSS Five min roll up for node to component failed", ex);
        }
        return lastRollupTime;
    }

    /**
     * Builds and runs the half-day node rollup. Rows of top_summary_stats_one_hour in the window
     * are grouped per 12-hour bucket, detail string, node, component, application, target type,
     * target id and type. The groups are then ranked so that at most ten rows per ranking key,
     * largest max_time first, are inserted into top_summary_stats_half_day. It returns doRollup's
     * inserted-row count, or -1 on failure.
     */
    public int handleHalfDayRollupByNode(long startTime, long endTime) {
        // The query has three layers. The innermost SELECT aggregates each group (MAX of id,
        // rollup_type and max_time, MIN of min_time, SUM of total_time and count, distinct rsd_ids
        // joined with '|') and builds composite_key by concatenating @rounded_time, the floored
        // bucket start, with the identity columns other than detail_string_id. The middle layer
        // orders rows so equal keys are adjacent and numbers them through <TSS_REDUCE_TYPE>. The
        // outer layer keeps row_number <= 10, and INSERT IGNORE skips rows that would duplicate an
        // existing key.
        String rollupSql = getRollupSqlByRank(
                "INSERT IGNORE INTO top_summary_stats_half_day(id, TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, node_id, component_id, application_id)" +
                " SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.node_id, tss.component_id, tss.application_id FROM (" +
                "SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t." +
                "node_id node_id, t.component_id component_id, t.application_id application_id, " +
                        "<TSS_REDUCE_TYPE>" +
                        "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, @rounded_time:=((tbase.ts_ms DIV (12*60*60*1000)) * (12*60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, " +
                        "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, " +
                        "GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, " +
                        "CAST(CONCAT(@rounded_time, tbase.application_id, tbase.node_id, tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, " +
                        "tbase.node_id node_id, tbase.component_id component_id, tbase.application_id application_id FROM top_summary_stats_one_hour tbase " +
                        "WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, tbase.detail_string_id, tbase.node_id, tbase.component_id, tbase.application_id" +
                        ") t ORDER BY t.ts_ms, t.application_id, t.node_id, t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC" +
                    ") tss WHERE tss.row_number <= 10",
                new Date(startTime), new Date(endTime));


        logger.log(Level.FINE, "TSS Half Day RollupByNode. SQL Query: {0}", rollupSql);
        int rollupCount = doRollup(rollupSql, "TSS Half Day roll up for node to Node failed", 0);
        return rollupCount;
    }

    /**
     * Follows the same ranked pattern one level up. It reads top_summary_stats_half_day, written
     * by handleHalfDayRollupByNode, drops node_id from the grouping and the key, and fills
     * top_summary_stats_tier_half_day. The 12-hour floor leaves those already-aligned timestamps
     * unchanged, so each bucket's node rows merge into one row per component.
     */
    public int handleHalfDayRollupByComponent(long startTime, long endTime) {
        String rollupSql = getRollupSqlByRank(
                "INSERT IGNORE INTO top_summary_stats_tier_half_day(id, TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, component_id, application_id)" +
                " SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.component_id, tss.application_id FROM (" +
                "SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t." +
                "component_id component_id, t.application_id application_id, " +
                        "<TSS_REDUCE_TYPE>" +
                        "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, @rounded_time := ((tbase.ts_ms DIV (12*60*60*1000)) * (12*60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, " +
                        "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, " +
                        "GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, " +
                        "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, " +
                        "tbase.component_id component_id, tbase.application_id application_id FROM top_summary_stats_half_day tbase " +
                        "WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, tbase.detail_string_id, tbase.component_id, tbase.application_id" +
                        ") t ORDER BY t.ts_ms, t.application_id,t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC" +
                    ") tss WHERE tss.row_number <= 10",
                new Date(startTime), new Date(endTime));


        logger.log(Level.FINE, "TSS Half Day RollupByTier. SQL Query: {0}", rollupSql);
        int rollupCount = doRollup(rollupSql, "TSS Half Day roll up for node to Node failed", 0);
        return rollupCount;
    }

    /**
     * Reads top_summary_stats_tier_half_day and groups by application only, so it must run after
     * handleHalfDayRollupByComponent for the same window.
     */
    public int handleHalfDayRollupByApp(long startTime, long endTime) {
        String rollupSql = getRollupSqlByRank(
                "INSERT IGNORE INTO top_summary_stats_app_half_day(id, TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, application_id)" +
                " SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.application_id FROM (" +
                "SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t." +
                "application_id application_id, " +
                        "<TSS_REDUCE_TYPE>" +
                        "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, @rounded_time := ((tbase.ts_ms DIV (12*60*60*1000)) * (12*60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, " +
                        "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, " +
                        "GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, " +
                        "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, " +
                        "tbase.application_id application_id FROM top_summary_stats_tier_half_day tbase " +
                        "WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, tbase.detail_string_id, tbase.application_id" +
                        ") t ORDER BY t.ts_ms, t.application_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC" +
                    ") tss WHERE tss.row_number <= 10",
                new Date(startTime), new Date(endTime));


        logger.log(Level.FINE, "TSS Half Day RollupByApp. SQL Query: {0}", rollupSql);
        int rollupCount = doRollup(rollupSql, "TSS One Hour roll up for node to Node failed", 0);
        return rollupCount;
    }

    /**
     * Hourly node rollup from top_summary_stats. ts_ms DIV 3,600,000 times 3,600,000 floors each
     * row to its hour, e.g. 12,300,000 to 10,800,000, so rows in the same hour with the same
     * grouping columns merge into one.
     */
    public int handleOneHourRollupByNode(long startTime, long endTime) {
        String rollupSql = getRollupSqlByRank(
                "INSERT IGNORE INTO top_summary_stats_one_hour(id, TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, node_id, component_id, application_id)" +
                " SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.node_id, tss.component_id, tss.application_id FROM (" +
                "SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t." +
                "node_id node_id, t.component_id component_id, t.application_id application_id, " +
                        "<TSS_REDUCE_TYPE>" +
                        "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, @rounded_time:= ((tbase.ts_ms DIV (60*60*1000)) * (60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, " +
                        "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, " +
                        "GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, " +
                        "tbase.node_id node_id, CAST(CONCAT(@rounded_time, tbase.application_id, tbase.node_id, tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, " +
                        "tbase.component_id component_id, tbase.application_id application_id FROM top_summary_stats tbase " +
                        "WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, tbase.detail_string_id, tbase.node_id, tbase.component_id, tbase.application_id" +
                        ") t ORDER BY t.ts_ms, t.application_id, t.node_id, t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC" +
                    ") tss WHERE tss.row_number <= 10",
                new Date(startTime), new Date(endTime));

        logger.log(Level.FINE, "TSS One Hour RollupByNode. SQL Query: {0}", rollupSql);
        int rollupCount = doRollup(rollupSql, "TSS One Hour roll up for node to Node failed", 0);
        return rollupCount;
    }

    /**
     * Reads top_summary_stats_one_hour, whose ts_ms values are already hour-aligned, and groups
     * them per component into top_summary_stats_tier_one_hour.
     */
    public int handleOneHourRollupByComponent(long startTime, long endTime) {
        String rollupSql = getRollupSqlByRank(
                "INSERT IGNORE INTO top_summary_stats_tier_one_hour(id, TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, component_id, application_id)" +
                " SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.component_id, tss.application_id FROM (" +
                "SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t." +
                "component_id component_id, t.application_id application_id, " +
                        "<TSS_REDUCE_TYPE>" +
                        "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, @rounded_time:= ((tbase.ts_ms DIV (60*60*1000)) * (60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, " +
                        "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, " +
                        "GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, " +
                        "CAST(CONCAT(@rounded_time, tbase.application_id, tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, " +
                        "tbase.component_id component_id, tbase.application_id application_id FROM top_summary_stats_one_hour tbase " +
                        "WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, tbase.detail_string_id, tbase.component_id, tbase.application_id" +
                        ") t ORDER BY t.ts_ms, t.application_id, t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC" +
                    ") tss WHERE tss.row_number <= 10",
                new Date(startTime), new Date(endTime));


        logger.log(Level.FINE, "TSS One Hour RollupByTier. SQL Query: {0}", rollupSql);
        int rollupCount = doRollup(rollupSql, "TSS One Hour roll up for node to tier failed", 0);
        return rollupCount;
    }

    /**
     * Reads top_summary_stats_tier_one_hour into top_summary_stats_app_one_hour, ranking within
     * application, target type, target id and type.
     */
    public int handleOneHourRollupByApp(long startTime, long endTime) {
        String rollupSql = getRollupSqlByRank(
                "INSERT IGNORE INTO top_summary_stats_app_one_hour(id, TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, application_id)" +
                " SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.application_id FROM (" +
                "SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t." +
                "application_id application_id, " +
                        "<TSS_REDUCE_TYPE>" +
                        "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, @rounded_time:= ((tbase.ts_ms DIV (60*60*1000)) * (60*60*1000)) ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, " +
                        "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, " +
                        "GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, " +
                        "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, " +
                        "tbase.application_id application_id FROM top_summary_stats_tier_one_hour tbase " +
                        "WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, tbase.detail_string_id, tbase.application_id" +
                        ") t ORDER BY t.ts_ms, t.application_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC" +
                    ") tss WHERE tss.row_number <= 10",
                new Date(startTime), new Date(endTime));

        logger.log(Level.FINE, "TSS One Hour RollupByApp. SQL Query: {0}", rollupSql);
        int rollupCount = doRollup(rollupSql, "TSS One Hour roll up for tier to app failed", 0);
        return rollupCount;
    }

    /**
     * Five-minute tier rollup. It reads top_summary_stats without any time flooring, so only rows
     * with exactly the same ts_ms merge; the ranked rows go to top_summary_stats_tier_five_min.
     */
    public int handleFiveMinRollupByComponent(long startTime, long endTime) {
        String rollupSql = getRollupSqlByRank(
                "INSERT IGNORE INTO top_summary_stats_tier_five_min(id, TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, component_id, application_id)" +
                " SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.component_id, tss.application_id FROM (" +
                "SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t." +
                "component_id component_id, t.application_id application_id, " +
                        "<TSS_REDUCE_TYPE>" +
                        "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, @rounded_time := tbase.ts_ms ts_ms, tbase.detail_string_id, MAX(tbase.max_time) max_time, " +
                        "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, " +
                        "GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, " +
                        "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.component_id, tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, " +
                        "tbase.component_id component_id, tbase.application_id application_id FROM top_summary_stats tbase " +
                        "WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, tbase.detail_string_id, tbase.component_id, tbase.application_id" +
                        ") t ORDER BY t.ts_ms, t.application_id,t.component_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC" +
                    ") tss WHERE tss.row_number <= 10",
                new Date(startTime), new Date(endTime));

        logger.log(Level.FINE, "TSS Five min RollupByComponent. SQL Query: {0}", rollupSql);
        int rollupCount = doRollup(rollupSql, "TSS Five min roll up for node to component failed", 0);
        return rollupCount;
    }

    public int handleFiveMinRollupByApp(long startTime, long endTime) {

        String rollupSql = getRollupSqlByRank(
                "INSERT IGNORE INTO top_summary_stats_app_five_min(id, TYPE, rollup_type, ts_ms, detail_string_id, max_time, min_time, total_time, COUNT, to_component_type, to_component_id, rsd_ids, application_id)" +
                " SELECT tss.id, tss.type, tss.rollup_type, tss.ts_ms, tss.detail_string_id, tss.max_time, tss.min_time, tss.total_time, tss.count, tss.to_component_type, tss.to_component_id, rsd_ids, tss.application_id FROM (" +
                "SELECT id, t.type, t.rollup_type rollup_type, t.ts_ms, t.detail_string_id, t.max_time max_time, t.min_time min_time, t.total_time total_time, t.count count, t.to_component_type to_component_type, t.to_component_id to_component_id, t.rsd_ids rsd_ids, t." +
                "application_id application_id, " +
                        "<TSS_REDUCE_TYPE>" +
                        "FROM (SELECT MAX(tbase.id) id, tbase.type, MAX(tbase.rollup_type) rollup_type, tbase.ts_ms, @rounded_time := tbase.ts_ms rounded_time, tbase.detail_string_id, MAX(tbase.max_time) max_time, " +
                        "MIN(tbase.min_time) min_time, SUM(tbase.total_time) total_time, SUM(tbase.count) count, tbase.to_component_type to_component_type, tbase.to_component_id to_component_id, " +
                        "GROUP_CONCAT(DISTINCT tbase.rsd_ids SEPARATOR '|') rsd_ids, " +
                        "CAST(CONCAT(@rounded_time, tbase.application_id,tbase.to_component_type, tbase.type, tbase.to_component_id) AS CHAR(150)) as composite_key, " +
                        "tbase.application_id application_id FROM top_summary_stats_tier_five_min tbase " +
                        "WHERE <TSS_ROLLUP_TIME_RANGE> GROUP BY @rounded_time, tbase.to_component_type, tbase.to_component_id, tbase.type, tbase.detail_string_id, tbase.application_id" +
                        ") t ORDER BY t.ts_ms, t.application_id, t.to_component_type, t.to_component_id, t.type, t.max_time DESC" +
                    ") tss WHERE tss.row_number <= 10",
                new Date(startTime), new Date(endTime));

        logger.log(Level.FINE, "TSS Five min RollupByApp. SQL Query: {0}", rollupSql);
        int rollupCount = doRollup(rollupSql, "TSS Five min roll up for component to app failed", 0);
        return rollupCount;
    }

    /*
            Ranks the rows of each group with MySQL user variables and fills in
            the time range for the rollup query.
    */
    public static String getRollupSqlByRank(String sql, Date startTime, Date endTime) {
        // Get the where clause for the time filter...
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        // Wraps the two Dates as a BETWEEN_TIMES specifier so PerfDataUtils can render them as a
        // ts_ms filter; a startTime of 0 from a rollupEverything call becomes the epoch.
        timeRangeSpecifier.setStartTime(startTime);
        timeRangeSpecifier.setEndTime(endTime);
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();

        String tssReduceType = null;
        // The flag picks the ranking key. In V0 mode the counter compares only t.type with the
        // previous row, so consecutive rows that share a type continue one numbering across
        // different ids. Otherwise the counter restarts at each new composite_key, giving a top
        // ten per key.
        if (KAppServerConstants.isTssRollupTypeV0()) {
            // original
            tssReduceType =
                // The statement below is based on mysql derived table (virtual column)...
                "@num := IF(@type = t.type, @num + 1, 1) AS `row_number`, " +
                // NOTE: here dummy is only used as a place holder for the select statement to work!
                "@type := t.type AS dummy ";
        } else {
            // Rank by composite key
            tssReduceType =
                // The statement below is based on mysql derived table (virtual column)...
                "@num := IF(@type = t.composite_key, @num + 1, 1) AS `row_number`, " +
                // NOTE: here dummy is only used as a place holder for the select statement to work!
                "@type := t.composite_key AS dummy ";
        }

        // The ranking depends on two things. @num and @type must be reset in the session before
        // the statement, which doRollup does. The row_number expression must also be evaluated
        // before @type is reassigned in the same row, which the expression order here supplies.
        sql = PerfDataUtils.strReplace(sql, "<TSS_REDUCE_TYPE>", tssReduceType);


        // The filter is placed in the innermost query on its tbase alias, so rows are filtered
        // before they are grouped and ranked.
        String whereTimeInner = PerfDataUtils.getTimeWhereClause(null, "tbase.ts_ms", timeRange, false);
        sql = PerfDataUtils.strReplace(sql, "<TSS_ROLLUP_TIME_RANGE>", whereTimeInner);
        return sql;
    }

    /**
     * Builds an unranked INSERT IGNORE ... SELECT rollup for a frequency and scope: a single GROUP
     * BY aggregation with MAX(rsd_ids) in place of the joined list and no top-ten limit. Source
     * and target tables come from TopSummaryStatsDBTables; for example, HOUR with
     * APPLICATION_COMPONENT reads the hourly node table and writes the hourly tier table.
     * Unsupported combinations and a null freq throw IllegalArgumentException; a null scope with a
     * handled freq throws NullPointerException at the switch.
     */
    public static String getRollupSql(TopSummaryStatsFrequency freq,
                                      EntityType scope,
                                      long startBoundary,
                                      long endBoundary) {

        // Create the actual SQL to use for the query with replacement items
        
        TopSummaryStatsDBTables sourceTable = null;
        TopSummaryStatsDBTables targetTable = null;
        String groupByClause = "";
        String orderByClause = "";
        String selectClause = "";
        String insertClause = "";
        String timeStamp = "";

        //NOTE: Ensure that the query has been tested against mysql db before changing it here.
        if (freq == TopSummaryStatsFrequency.FIVE_MIN) {
            switch (scope) {
                case APPLICATION:
                    sourceTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_FIVE_MIN;
                    targetTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_FIVE_MIN;
                    // The <TSS_TIMESTAMP> token in this clause is filled later with the
                    // frequency's bucket expression, so the query groups on the bucket rather than
                    // on raw ts_ms.
                    groupByClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.application_id ";
                    orderByClause = " t.application_id ";
                    selectClause = " t.application_id ";
                    insertClause = " application_id ";
                    break;
                case APPLICATION_COMPONENT:
                    // Five-minute tier rows come straight from the five-minute node table without
                    // flooring, which matches the timeStamp of t.ts_ms below.
                    sourceTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_FIVE_MIN;
                    targetTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_FIVE_MIN;
                    groupByClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.component_id, t.application_id ";
                    orderByClause = " t.application_id, t.component_id ";
                    selectClause = " t.component_id, t.application_id ";
                    insertClause = " component_id, application_id ";
                    break;
                // Node-to-node rollup is not supported at five minute frequency
                default:
                    throw new IllegalArgumentException("bad scope: " + scope);
            }
            // Five-minute rows are grouped on their own ts_ms.
            timeStamp = "t.ts_ms";
        } else if(freq == TopSummaryStatsFrequency.HOUR) {
            switch (scope) {
                case APPLICATION:
                    sourceTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_ONE_HOUR;
                    targetTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_ONE_HOUR;
                    groupByClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.application_id ";
                    orderByClause = " t.application_id ";
                    selectClause = " t.application_id ";
                    insertClause = " application_id ";
                    break;
                case APPLICATION_COMPONENT:
                    sourceTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_ONE_HOUR;
                    targetTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_ONE_HOUR;
                    groupByClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.component_id, t.application_id ";
                    orderByClause = " t.application_id, t.component_id ";
                    selectClause = " t.component_id, t.application_id ";
                    insertClause = " component_id, application_id ";
                    break;
                case APPLICATION_COMPONENT_NODE:
                    // Hourly node rows come from the five-minute node table; at each frequency,
                    // only the node level reads a source of a different frequency.
                    sourceTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_FIVE_MIN;
                    targetTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_ONE_HOUR;
                    groupByClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.node_id, t.component_id, t.application_id ";
                    orderByClause = " t.node_id, t.application_id, t.component_id ";
                    selectClause = " t.node_id, t.component_id, t.application_id ";
                    insertClause = " node_id, component_id, application_id ";
                    break;
                default:
                    throw new IllegalArgumentException("bad scope: " + scope);
            }
            // Floors to the hour, e.g. 12,300,000 to 10,800,000.
            timeStamp = "((t.ts_ms DIV (60*60*1000)) * (60*60*1000))";
        } else if(freq == TopSummaryStatsFrequency.HALF_DAY) {
            switch (scope) {
                case APPLICATION:
                    sourceTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_HALF_DAY;
                    targetTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_HALF_DAY;
                    groupByClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.application_id ";
                    orderByClause = " t.application_id ";
                    selectClause = " t.application_id ";
                    insertClause = " application_id ";
                    break;
                case APPLICATION_COMPONENT:
                    sourceTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_HALF_DAY;
                    targetTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_HALF_DAY;
                    groupByClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.component_id, t.application_id ";
                    orderByClause = " t.application_id, t.component_id ";
                    selectClause = " t.component_id, t.application_id ";
                    insertClause = " component_id, application_id ";
                    break;
                case APPLICATION_COMPONENT_NODE:
                    // Half-day node rows come from the hourly node table, mirroring
                    // handleHalfDayRollupByNode.
                    sourceTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_ONE_HOUR;
                    targetTable = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_HALF_DAY;
                    groupByClause = " <TSS_TIMESTAMP>, t.to_component_type, t.to_component_id, t.type, t.detail_string_id, t.node_id, t.component_id, t.application_id ";
                    orderByClause = " t.node_id, t.application_id, t.component_id ";
                    selectClause = " t.node_id, t.component_id, t.application_id ";
                    insertClause = " node_id, component_id, application_id ";
                    break;
                default:
                    throw new IllegalArgumentException("bad scope: " + scope);
            }
            // Floors to an epoch-aligned 12-hour bucket, e.g. 100,000,000 to 86,400,000.
            timeStamp = "((t.ts_ms DIV (12*60*60*1000)) * (12*60*60*1000))";
        } else {
            throw new IllegalArgumentException("Unknown freq: " + freq);
        }

        // Aggregates per group: MAX for id, rollup_type, max_time and rsd_ids, MIN for min_time,
        // SUM for total_time and count. The ORDER BY sorts by scope ids, type and largest max_time
        // first; it sets only the insertion order, since nothing here limits the number of rows.
        String query =
                " INSERT IGNORE INTO <TSS_ROLLUP_TARGET_TABLE> (id, type, rollup_type, ts_ms, detail_string_id,  max_time, min_time, total_time, count, to_component_type, to_component_id, rsd_ids, <TSS_ROLL_UP_INSERT_FIELD>) " +
                " SELECT MAX(t.id), t.type, MAX(t.rollup_type), <TSS_TIMESTAMP>, t.detail_string_id,  MAX(t.max_time), MIN(t.min_time), SUM(t.total_time), SUM(t.count), t.to_component_type, t.to_component_id, MAX(t.rsd_ids), " +
                " <TSS_ROLLUP_SELECT_APP_COMPONENT_NODE>  FROM <TSS_ROLLUP_SOURCE_TABLE> t " +
                " WHERE <TSS_ROLLUP_TIME_RANGE> " +
                " GROUP BY <TSS_ROLLUP_GROUP_BY> " +
                " ORDER BY <TSS_ROLLUP_ORDER_BY>, t.type, MAX(t.max_time) DESC ";

        // sourceTable and targetTable are non-null here, because every unsupported case above
        // throws before this point.
        query = PerfDataUtils.strReplace(query, "<TSS_ROLLUP_SOURCE_TABLE>", sourceTable.getTopSummaryStatsTableName());
        query = PerfDataUtils.strReplace(query, "<TSS_ROLLUP_TARGET_TABLE>", targetTable.getTopSummaryStatsTableName());
        query = PerfDataUtils.strReplace(query, "<TSS_ROLL_UP_INSERT_FIELD>", insertClause);
        query = PerfDataUtils.strReplace(query, "<TSS_ROLLUP_SELECT_APP_COMPONENT_NODE>", selectClause);
        query = PerfDataUtils.strReplace(query, "<TSS_ROLLUP_GROUP_BY>", groupByClause);
        query = PerfDataUtils.strReplace(query, "<TSS_ROLLUP_ORDER_BY>", orderByClause);
        // This must come after the group-by substitution, because groupByClause itself carries the
        // <TSS_TIMESTAMP> token.
        query = PerfDataUtils.strReplace(query, "<TSS_TIMESTAMP>", timeStamp);


        // Get the where clause for the time filter...
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        // startBoundary and endBoundary are epoch milliseconds, passed through the same
        // BETWEEN_TIMES path as in the ranked variant.
        timeRangeSpecifier.setStartTime(new Date(startBoundary));
        timeRangeSpecifier.setEndTime(new Date(endBoundary));
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();

        // Unqualified ts_ms is unambiguous because the source table is the only table in the FROM
        // clause.
        String whereTime = PerfDataUtils.getTimeWhereClause(null, "ts_ms", timeRange, false);
        query = PerfDataUtils.strReplace(query, "<TSS_ROLLUP_TIME_RANGE>", whereTime);

        return query;
    }

    /**
     * Runs one rollup statement against the DataSource for shardID. It returns the JDBC update
     * count, which in MySQL excludes rows that INSERT IGNORE skipped, or -1 after logging any
     * exception, including a failure to obtain the connection. Every caller in this class passes
     * shard 0.
     */
    private int doRollup(String rollupStr, String rollupErrStr, int shardID) {
        int count = 0;

        Connection conn = null;
        PreparedStatement rollupStmt = null;
        PreparedStatement variableStmt = null;
        try {
            // The variable reset and the rollup must share this one connection, because MySQL user
            // variables belong to the session.
            DataSource shardDS = shardConn.getShardDataSource(shardID);
            conn = shardDS.getConnection();
            // Resets the row counter and the previous-key marker, so the statement's first row
            // starts a fresh count instead of inheriting values left in the session by an earlier
            // statement.
            String sql = "set @num := 0, @type := '';  ";
            variableStmt = conn.prepareStatement(sql);
            variableStmt.execute();

            rollupStmt = conn.prepareStatement(rollupStr);
            // executeUpdate runs the whole INSERT ... SELECT as one statement; a count of 0 means
            // nothing new fell in the window or every row already existed.
            count = rollupStmt.executeUpdate();
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest(
                    "TSS Just Rolled up: " + count + " rows,  stmt: " + rollupStr);
            }
        } catch (Exception ex) {
            // Catches Exception rather than SQLException, so any failure, runtime ones included,
            // is reported as -1 instead of reaching the handle*Rollup caller.
            logger.log(Level.SEVERE, "failed doing TSS rollup: " + rollupErrStr + " : ", ex);
            count = -1;
        } finally {
            // The statements are closed before the connection they came from.
            PerfDataUtils.close(variableStmt, null);
            PerfDataUtils.close(rollupStmt, null);
            PerfDataUtils.close(conn);
        }
        return count;
    }

    /**
     * Returns {min ts_ms, max ts_ms} for the table that matches the frequency and scope. An
     * unmapped frequency or scope, or an InternalServerException from the query, yields {0, 0},
     * which the handle methods read as an empty table. A null scope throws NullPointerException at
     * the switch when freq is one of the three handled values.
     */
    public long[] getTopSummaryStatsStats(
            TopSummaryStatsFrequency freq, EntityType scope)
            throws SQLException {
        TopSummaryStatsDBTables table = null;
        if (freq == TopSummaryStatsFrequency.FIVE_MIN) {
            switch (scope) {
                case APPLICATION:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_FIVE_MIN;
                    break;
                case APPLICATION_COMPONENT:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_FIVE_MIN;
                    break;
                case APPLICATION_COMPONENT_NODE:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_FIVE_MIN;
                    break;
                default:
                    break;
            }
        } else if (freq == TopSummaryStatsFrequency.HOUR) {
            switch (scope) {
                case APPLICATION:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_ONE_HOUR;
                    break;
                case APPLICATION_COMPONENT:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_ONE_HOUR;
                    break;
                case APPLICATION_COMPONENT_NODE:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_ONE_HOUR;
                    break;
                default:
                    break;
            }
        } else if (freq == TopSummaryStatsFrequency.HALF_DAY) {
            switch (scope) {
                case APPLICATION:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_HALF_DAY;
                    break;
                case APPLICATION_COMPONENT:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_HALF_DAY;
                    break;
                case APPLICATION_COMPONENT_NODE:
                    table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_HALF_DAY;
                    break;
                default:
                    break;
            }
        }

        long result[] = new long[2];
        // Starts as zeros, so a logged InternalServerException leaves both copied values at 0.
        long longResult[] = new long[2];
        if (table != null) {
            
            // Takes min and max over the whole table, not a time range; the handle methods use
            // only the max.
            String query = "SELECT min(ts_ms), max(ts_ms) FROM <TSS_TABLE_NAME>";
            query = PerfDataUtils.strReplace(query, "<TSS_TABLE_NAME>",
                    table.getTopSummaryStatsTableName());

            try {
                longResult = shardConn.executeMinMaxQuery(query);
            } catch (InternalServerException e) {
                logger.log(Level.SEVERE, "failed doing sharded min/max stmt for TSS rollup", e);
            }

            result[0] = longResult[0];
            result[1] = longResult[1];
        } else {
            result[0] = 0;
            result[1] = 0;
        }

        return result;
    }
    
    /**
     * Reads the rows that the given rollup level holds between startTime and endTime on shardId
     * back through a new PerfDataPersistor's retriever. It adds each row to the singleton
     * TopSummaryStatsMemoryStore under freq and entityType. A ServerException is logged and leaves
     * the cache untouched, and the database rows are not affected.
     */
    public void addRollupDataToCache(TopSummaryStatsFrequency freq, EntityType entityType, long startTime, long endTime, int shardId) {
        PerfDataPersistor qhelper = new PerfDataPersistor();
        List<TopSummaryStatsItem> itemList = null;
        TopSummaryStatsMemoryStore cacheStore = TopSummaryStatsMemoryStore.getInstance();

        // Get the latest rolled up data from the summary table and add it to the cache
        try {
            // Called with the same window the rollup used, so under rollupEverything this window
            // starts at 0.
            itemList = qhelper.getTopSummaryStatsRetriever().getTssRolledupRecordsForCache(freq, entityType, startTime, endTime, shardId);
        } catch (ServerException e) {
            logger.log(Level.SEVERE,
                    "Error while retrieving TSS records for cache", e);
        }
        
        // Now put it into the cache
        if(itemList != null) {
            for (TopSummaryStatsItem item : itemList) {
                cacheStore.addTssItem(freq, entityType, item);
            }
        }
    }
}
