/*
 * Works out which minutes of metric data are ready to be rolled up into a coarser or aggregated
 * metric table, and runs the SQL that does it. Each public doXxxRollup method passes one
 * destination table to doRollup. calculateRollupBoundaries reads the metadata tracker to find the
 * last minute already in the destination and the complete source minutes after it. A compose
 * method then turns that window into RollupTask SQL strings, and executeRollupTasks runs them
 * under the shared backend query locks. Each task runs doRollupParallel on its own pooled
 * connection. When tasks share a commit latch, each holds its transaction open until every task
 * has counted down. The static parallelThreads value is shared by all instances: it caps
 * multi-minute one-minute windows and sets the ten-minute partition count.
 */
package com.appdynamics.metric.query.db;

import com.appdynamics.metric.query.MetricDataWriterBean;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.ADTask;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.agent.db.RollupBoundariesResult;
import com.fenvetra.ee.controller.beans.agent.db.RollupStats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * All timestamps here are whole minutes (ts_min values). Windows are half-open: a start minute is
 * included and an end minute is excluded.
 */
public class MetricDataRollupHandler {

    /**
     * Supplied by the caller; every failure in this class is logged here rather than thrown.
     */
    private final Logger logger;

    /**
     * Index of the only shard data source this handler ever connects to.
     */
    private static final int SHARD_ID = 0;

    /**
     * Largest backlog, in minutes, that one rollup pass will cover for the one-minute destination;
     * older source minutes are skipped, not rolled up.
     */
    public static final int MAX_ROLLUP_LAG_ONE_MIN = 10;

    /**
     * Backlog limit in minutes for ten-minute destinations, applied the same way as the one-minute
     * limit.
     */
    public static final int MAX_ROLLUP_LAG_TEN_MIN = 1 * 60;

    /**
     * Backlog limit in minutes for hourly destinations.
     */
    public static final int MAX_ROLLUP_LAG_HOUR = 2 * 60;

    public static final String MAX_AGENT_DELAY = "max.agent.delay";

    /**
     * Read once from the system property named above when the class loads; if the property is
     * absent or not an integer, it is 5 minutes. It is used only when no last-written minute is
     * known.
     */
    public static final int maxAgentDelay = Integer.getInteger(MAX_AGENT_DELAY, 5);     //min

    /**
     * Read on every use and never written by the code shown. With a value of zero, the ten-minute
     * node rollup builds no tasks, and executeRollupTasks then returns 0 without taking any lock.
     */
    public static volatile int parallelThreads;

    /**
     * Source of the shard data source that every RollupTask draws its connection from.
     */
    PerfDataConnection shardConn;

    /**
     * Metadata tracker that supplies min and max ts_min lookups, primary keys, and the stored last
     * virtual-metric rollup minute.
     */
    MetricMetadataTracker meta;

    public MetricDataRollupHandler(PerfDataConnection shardConn, MetricMetadataTracker meta, Logger logger) {
        this.shardConn = shardConn;
        this.logger = logger;
        this.meta = meta;
    }

    /**
     * Runs one rollup statement, and the optional BTG group-count update after it, on a fresh
     * connection and returns the rows the rollup changed. It returns 0 if the connection or the
     * rollup fails, because every exception is logged instead of thrown. With a latch, autocommit
     * is turned off so the work stays uncommitted until all sibling tasks reach the latch.
     */
    private int doRollupParallel(final PerfDataConnection shardConn, final String rollupStr, final String rollupErrStr,
                                 final String btgGroupCountUpdateStr, final CountDownLatch commitLatch) {
        // The flag is in megabytes. For example, 64 gives 64 * 1024 * 1024 = 67108864 bytes. A
        // negative flag skips both the session limit and its later reset.
        final long tmpTableSizeLimitInBytes = 1024L * 1024 * ControllerFlags.getInstance().getMetricDataRollupMysqlTmpTableSizeLimitInMb();

        int count = 0;
        Connection conn = null;
        Statement stmt = null;
        try {
            final DataSource shardDS = shardConn.getShardDataSource(MetricDataRollupHandler.SHARD_ID);
            conn = shardDS.getConnection();

            // Apply the configured session limits for temp tables
            if (tmpTableSizeLimitInBytes >= 0) {
                final String tmpTableSizeLimit = Long.toString(tmpTableSizeLimitInBytes);
                try {
                    stmt = conn.createStatement();
                    // The same byte count is applied to both session variables, since the
                    // placeholder occurs twice in the template.
                    final String queryStr = PerfDataUtils.strReplace("SET SESSION tmp_table_size=<TMP_TABLE_SIZE>, SESSION max_heap_table_size=<TMP_TABLE_SIZE>", "<TMP_TABLE_SIZE>", tmpTableSizeLimit);
                    stmt.executeUpdate(queryStr);
                } catch (Exception ex) {
                    // best effort
                    logger.log(Level.SEVERE, "failed to set the tmp_table_size limits to: " + tmpTableSizeLimit, ex);
                } finally {
                    PerfDataUtils.close(stmt, null);
                }
            }

            try {

                // Autocommit is changed only when a latch is present. A task run without a latch
                // commits each statement on its own.
                if (commitLatch != null) {
                    conn.setAutoCommit(false);
                }
                try {

                    final PreparedStatement rollupStmt = conn.prepareStatement(rollupStr);
                    // The statement is registered while it runs so it can be cancelled from
                    // elsewhere, and it is always unregistered and closed in the finally block
                    // even if the update throws.
                    PerfDataUtils.registerCancellableStatement(rollupStmt);
                    try {
                        count = rollupStmt.executeUpdate();
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.finest("Just Rolled up " + rollupErrStr + ": " + count + " rows,  stmt: " + rollupStr);
                        }
                    } finally {
                        PerfDataUtils.unregisterCancellableStatement(rollupStmt);
                        PerfDataUtils.close(rollupStmt, null);
                    }

                    // Runs only for tier tasks built while the BTG group update flag is on. It
                    // runs on the same connection, so under a latch it joins the same transaction
                    // as the rollup.
                    if (btgGroupCountUpdateStr != null) {
                        final PreparedStatement secondRollupStmt = conn.prepareStatement(btgGroupCountUpdateStr);
                        PerfDataUtils.registerCancellableStatement(secondRollupStmt);
                        try {
                            final int btgUpdateCount = secondRollupStmt.executeUpdate();
                            if (logger.isLoggable(Level.FINEST)) {
                                logger.finest("Just fixed up BTGs " + rollupErrStr + ": " + btgUpdateCount + " rows,  stmt: " + btgGroupCountUpdateStr);
                            }
                        } finally {
                            PerfDataUtils.unregisterCancellableStatement(secondRollupStmt);
                            PerfDataUtils.close(secondRollupStmt, null);
                        }
                    }
                } finally {
                    // Reached even when a statement threw, so a failing task still counts down and
                    // does not leave its siblings waiting forever.
                    if (commitLatch != null) {
                        commitLatch.countDown();
                        try {
                            // Blocks until every task sharing the latch has counted down. An
                            // interrupt is swallowed and the code goes straight on to the commit.
                            commitLatch.await();
                        } catch (InterruptedException ignored) {
                        } finally {
                            // Switching autocommit back on commits the open transaction under JDBC
                            // rules, so tasks that share a latch commit only after all of them
                            // have run their statements.
                            conn.setAutoCommit(true);
                        }
                    }
                }

            } catch (Exception ex) {
                // best effort
                logger.log(Level.SEVERE, "failed doing  rollup: " + rollupErrStr + " : ", ex);
            }

        } catch (Exception ex) {
            // unless we have DB connection issues
            logger.log(Level.SEVERE, "failed to get DB Connection", ex);
        } finally {
            try {
                // The limits are reset to DEFAULT before the connection is closed, so the session
                // values set above do not stay on the connection after this rollup.
                if (tmpTableSizeLimitInBytes >= 0) {
                    try {
                        // Restore the default tmp_table_size limits.
                        stmt = conn.createStatement();
                        stmt.executeUpdate("SET SESSION tmp_table_size=DEFAULT, SESSION max_heap_table_size=DEFAULT");
                    } catch (Exception ex) {
                        // best effort
                        logger.log(Level.SEVERE, "failed to restore the default tmp_table_size limits", ex);
                    } finally {
                        PerfDataUtils.close(stmt, null);
                    }
                }
            } finally {
                PerfDataUtils.close(conn);
            }
        }
        // Still 0 when the rollup statement failed, even if the earlier limit change succeeded.
        return count;
    }

    /**
     * Rounds down to a multiple of mod by integer division. For example, modFloor(1027, 10) =
     * 1020. Negative values round toward zero: modFloor(-7, 10) = 0.
     */
    public static int modFloor(int value, int mod) {
        return (value / mod) * mod;
    }

    /**
     * Maps the destination's frequency to its backlog limit in minutes. Any frequency other than
     * one, ten or sixty minutes throws IllegalArgumentException.
     */
    public static int getMaxRollupLagInMinutes(MetricTable destMetricTable) {
        final int maxRollupLagInMins;
        switch (destMetricTable.getFrequency()) {
            case ONE_MIN:
                maxRollupLagInMins = MAX_ROLLUP_LAG_ONE_MIN;
                break;
            case TEN_MIN:
                maxRollupLagInMins = MAX_ROLLUP_LAG_TEN_MIN;
                break;
            case SIXTY_MIN:
                maxRollupLagInMins = MAX_ROLLUP_LAG_HOUR;
                break;
            default:
                throw new IllegalArgumentException(destMetricTable.getFrequency() + " not supported.");
        }
        return maxRollupLagInMins;
    }

    @SuppressWarnings("serial")
    private static class NoTsMinsOfSourceDataFoundException extends Exception {

        /**
         * Skipping the stack capture keeps this exception cheap, since it is thrown on the
         * ordinary path whenever there is no data yet.
         */
        @Override
        public Throwable fillInStackTrace() {
            return null;
        }
    }

    /**
     * Returns the first destination minute not yet rolled up, meaning the last stored minute plus
     * one destination slice. A return of 0 means the destination is empty, and later steps treat
     * that as having no lower bound.
     */
    private static int findEndDestTsMins(MetricTable destMetricTable, IMetricMetadataTracker meta)
            throws InternalServerException {
        final int destMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(destMetricTable.getFrequency());
        final int lastDestTsMin;
        // The one-minute virtual-metric rollup writes into the same table it reads from. Its
        // progress therefore comes from the stored last-rollup minute instead of the table's max
        // ts_min.
        if (destMetricTable == MetricTable.METRICDATA_MIN) {
            lastDestTsMin = meta.getLastVirtualMetricsRollupTsMin();
        } else {
            lastDestTsMin = meta.getMetricDataMaxTsMin(destMetricTable);
        }
        final int endDestTsMins;
        if (lastDestTsMin == 0) {
            endDestTsMins = 0;
        } else {
            // For example, a ten-minute table whose last row is at 1000 gives 1010.
            endDestTsMins = lastDestTsMin + destMinsPerTsMinSlice;
        }
        return endDestTsMins;
    }

    /**
     * Finds the exclusive end of the source minutes that are safe to roll up, floored to the
     * destination slice. It throws when that end would not move past endDestTsMins.
     */
    private static int findEndCompleteSourceTsMins(MetricTable destMetricTable, int endDestTsMins, int lastWrittenTsMin,
                                                   IMetricMetadataTracker meta)
            throws InternalServerException, NoTsMinsOfSourceDataFoundException {
        final MetricTable sourceMetricTable = destMetricTable.getSourceTable();
        final int endSourceTsMins;
        // Only the one-minute destination reads arrival data. Its source may still be receiving
        // late agent data, so the end is pulled back by an agent delay. Coarser destinations
        // instead trust their source up to its max ts_min.
        if (destMetricTable == MetricTable.METRICDATA_MIN) {
            if (lastWrittenTsMin <= 0) {
                // We don't know when the last data item was written. As a fallback, use the max agent delay
                endSourceTsMins =
                        findEndSourceTsMinsUsingMaxAgentDelay(sourceMetricTable, endDestTsMins, maxAgentDelay, meta);
            } else {
                // use the arrival time of the data
                endSourceTsMins =
                        findEndSourceTsMinsUsingLastWrittenTsMin(sourceMetricTable, endDestTsMins,
                                lastWrittenTsMin, meta);
            }
        } else {
            endSourceTsMins =
                    findEndSourceTsMinsAssumingSourceTsMinsAreComplete(sourceMetricTable, endDestTsMins, meta);
        }

        final int destMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(destMetricTable.getFrequency());
        // A partial destination slice is never rolled up. For example, for a ten-minute
        // destination, a source end of 1027 is floored to 1020.
        final int endCompleteSourceTsMins = modFloor(endSourceTsMins, destMinsPerTsMinSlice);

        // For example, with endDestTsMins 1020 and a complete end of 1020, nothing new is ready,
        // so the method throws.
        if (endCompleteSourceTsMins <= endDestTsMins) {
            throw new NoTsMinsOfSourceDataFoundException();
        }
        return endCompleteSourceTsMins;
    }

    /**
     * Fallback when the last write time is unknown. It takes the newest source minute at or after
     * endDestTsMins and moves one slice past it, then steps back by the agent delay.
     */
    private static int findEndSourceTsMinsUsingMaxAgentDelay(MetricTable sourceMetricTable, int endDestTsMins, int maxAgentDelay, IMetricMetadataTracker meta) throws InternalServerException, NoTsMinsOfSourceDataFoundException {
        final int sourceMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(sourceMetricTable.getFrequency());
        final int lastSourceTsMin = meta.getMetricDataMaxTsMinAtOrAfter(sourceMetricTable, endDestTsMins);
        if (lastSourceTsMin <= 0) {
            throw new NoTsMinsOfSourceDataFoundException();
        }
        // For example, a last source minute of 1005 with one-minute slices gives 1006, and with a
        // delay of 5 the result is 1001.
        final int endMaxSourceTsMins = lastSourceTsMin + sourceMinsPerTsMinSlice;
        return endMaxSourceTsMins - maxAgentDelay;
    }

    /**
     * Treats everything up to the rollup delay before the last write as complete. It still throws
     * unless the source holds some data between endDestTsMins and that end.
     */
    private static int findEndSourceTsMinsUsingLastWrittenTsMin(MetricTable sourceMetricTable, int endDestTsMins, int lastWrittenTsMin, IMetricMetadataTracker meta) throws InternalServerException, NoTsMinsOfSourceDataFoundException {
        final int sourceMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(sourceMetricTable.getFrequency());
        final int rollupDelayInterval = ControllerFlags.getInstance().getRollupDelayInterval();
        // For example, lastWrittenTsMin 1010 with a delay interval of 2 gives a last complete
        // minute of 1008, so the end becomes 1009 for one-minute slices.
        final int lastCompleteTsMin = lastWrittenTsMin - rollupDelayInterval;
        final int endSourceTsMins = lastCompleteTsMin + sourceMinsPerTsMinSlice;
        final int lastSourceTsMin = meta.getMetricDataMaxTsMinInRange(sourceMetricTable, endDestTsMins, endSourceTsMins);
        if (lastSourceTsMin <= 0) {
            throw new NoTsMinsOfSourceDataFoundException();
        }
        return endSourceTsMins;
    }

    /**
     * Used for coarser destinations. It takes the source's newest minute and moves one source
     * slice past it, on the assumption that the source rollup only writes finished minutes.
     */
    private static int findEndSourceTsMinsAssumingSourceTsMinsAreComplete(MetricTable sourceMetricTable, int endDestTsMins, IMetricMetadataTracker meta) throws InternalServerException, NoTsMinsOfSourceDataFoundException {
        int lastSourceTsMin;
        // When the source is the one-minute table, its max ts_min may include raw minutes whose
        // virtual-metric rollup has not run yet. The stored last-rollup minute is used instead, so
        // this level never runs ahead of that rollup.
        if (sourceMetricTable == MetricTable.METRICDATA_MIN) {
            lastSourceTsMin = meta.getLastVirtualMetricsRollupTsMin();
        } else {
            lastSourceTsMin = meta.getMetricDataMaxTsMinAtOrAfter(sourceMetricTable, endDestTsMins);
        }
        // If the source has nothing at or after the destination's end, there is nothing new. When
        // endDestTsMins is 0, any source minute of 0 or more passes this check.
        if (lastSourceTsMin < endDestTsMins) {
            throw new NoTsMinsOfSourceDataFoundException();
        }
        int sourceMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(sourceMetricTable.getFrequency());
        int endMaxSourceTsMins = lastSourceTsMin + sourceMinsPerTsMinSlice;
        return endMaxSourceTsMins;
    }

    /**
     * Returns the earliest source minute to roll up, floored to the destination slice so the
     * window starts on a slice boundary.
     */
    private static int findStartCompleteSourceTsMins(MetricTable destMetricTable, int endDestTsMins,
                                                     int endCompleteSourceTsMins,
                                                     IMetricMetadataTracker meta)
            throws InternalServerException, NoTsMinsOfSourceDataFoundException {
        final int startSourceTsMins =
                findStartSourceTsMins(destMetricTable, endDestTsMins, endCompleteSourceTsMins, meta);

        final int destMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(destMetricTable.getFrequency());
        final int startCompleteSourceTsMins = modFloor(startSourceTsMins, destMinsPerTsMinSlice);
        return startCompleteSourceTsMins;
    }

    private static int findStartSourceTsMins(MetricTable destMetricTable, int endDestTsMins,
                                             int endCompleteSourceTsMins,
                                             IMetricMetadataTracker meta)
            throws InternalServerException, NoTsMinsOfSourceDataFoundException {
        final MetricTable sourceMetricTable = destMetricTable.getSourceTable();
        // For example, a ten-minute destination with endCompleteSourceTsMins 1200 and a limit of
        // 60 gives 1140.
        final int startThresholdForMaxRollupLag =
                endCompleteSourceTsMins - getMaxRollupLagInMinutes(destMetricTable);
        // The later of the two bounds wins. With endDestTsMins 1010 and a threshold of 1140, the
        // search starts at 1140, and the minutes from 1010 to 1140 are skipped.
        final int startThresholdTsMins = Math.max(endDestTsMins, startThresholdForMaxRollupLag);
        final int startSourceTsMins =
                meta.getMetricDataMinTsMinInRange(sourceMetricTable, startThresholdTsMins,
                        endCompleteSourceTsMins);

        // A non-positive result means the source holds no minute in the window.
        if (startSourceTsMins <= 0) {
            throw new NoTsMinsOfSourceDataFoundException();
        }
        return startSourceTsMins;
    }

    /**
     * Picks the exclusive end of this pass starting at startRollupTsMins. Coarser destinations
     * always take exactly one destination slice. The one-minute destination may take up to
     * parallelThreads minutes, so several minutes can run as parallel tasks.
     */
    private static int findEndRollupTsMins(MetricTable destMetricTable, int startRollupTsMins, int endCompleteSourceTsMins, IMetricMetadataTracker meta)
            throws InternalServerException, NoTsMinsOfSourceDataFoundException {
        if (startRollupTsMins >= endCompleteSourceTsMins) {
            // One or more of the ts_mins that we were going to rollup are not available in source table
            throw new NoTsMinsOfSourceDataFoundException();
        }

        final int endRollupTsMins;
        if (destMetricTable.getFrequency() == MetricDataFrequency.ONE_MIN) {
            if (startRollupTsMins + 1 == endCompleteSourceTsMins) {
                // only one minute of data to rollup so no rollup range required
                endRollupTsMins = startRollupTsMins + 1;
            } else {
                // Each minute in the window becomes its own task, so the window length is capped
                // by the configured thread count.
                final int maxTsMinSlicesToProcess = parallelThreads;
                final MetricTable sourceMetricTable = destMetricTable.getSourceTable();
                // For example, start 500, parallelThreads 4 and a complete end of 510 give a
                // search end of 504.
                final int endSourceTsMins = Math.min(endCompleteSourceTsMins, startRollupTsMins + maxTsMinSlicesToProcess);
                final int lastSourceTsMin = meta.getMetricDataMaxTsMinInRange(sourceMetricTable, startRollupTsMins, endSourceTsMins);
                if (lastSourceTsMin <= 0) {
                    // One or more of the ts_mins that we were going to rollup are not available in source table
                    throw new NoTsMinsOfSourceDataFoundException();
                }
                // The window ends just after the newest source minute found. If that search
                // returns 503, the window is 500 to 504.
                endRollupTsMins = lastSourceTsMin + 1;
            }
        } else {
            final int destMinsPerTsMinSlice =
                    MetricDataFrequencyHelper.getFrequencyMinutes(destMetricTable.getFrequency());
            // next interval we'll run this rollup from last complete ts_min + one frequency interval
            endRollupTsMins = startRollupTsMins + destMinsPerTsMinSlice;
        }
        return endRollupTsMins;
    }

    /**
     * Works out the window for one destination. Metadata failures and the no-data signal both
     * return NO_NEW_DATA, so a caller never sees an exception from this method.
     */
    @VisibleForTesting
    static RollupBoundariesResult calculateRollupBoundaries(MetricTable destMetricTable, int lastWrittenTsMin, IMetricMetadataTracker meta, Logger logger) {
        final int endDestTsMins;
        try {
            endDestTsMins = findEndDestTsMins(destMetricTable, meta);
        } catch (InternalServerException ex) {
            logger.log(Level.SEVERE, "failed to query rollup metadata from " + destMetricTable.getTableName(), ex);
            return RollupBoundariesResult.NO_NEW_DATA;
        }

        final int startRollupTsMins;
        final int skippedTsMins;
        final int endRollupTsMins;
        final int remainingTsMins;
        final boolean isNewData;
        try {
            final int endCompleteSourceTsMins =
                    findEndCompleteSourceTsMins(destMetricTable, endDestTsMins, lastWrittenTsMin, meta);
            // check max time rollup lag configured
            startRollupTsMins = findStartCompleteSourceTsMins(destMetricTable, endDestTsMins, endCompleteSourceTsMins, meta);
            // Counts the minutes skipped by the backlog limit, such as 1140 - 1010 = 130. When the
            // destination is empty it is 0, because no earlier progress existed.
            skippedTsMins = endDestTsMins == 0 ? 0 : startRollupTsMins - endDestTsMins;
            endRollupTsMins = findEndRollupTsMins(destMetricTable, startRollupTsMins, endCompleteSourceTsMins, meta);
            // Complete source minutes left for later passes. For example, with a complete end of
            // 1200 and a window ending at 1150, 50 minutes remain.
            remainingTsMins = endCompleteSourceTsMins - endRollupTsMins;
            isNewData = startRollupTsMins < endRollupTsMins;
        } catch (InternalServerException ex) {
            final MetricTable sourceMetricTable = destMetricTable.getSourceTable();
            logger.log(Level.SEVERE, "failed to query rollup metadata from " + sourceMetricTable.getTableName(), ex);
            return RollupBoundariesResult.NO_NEW_DATA;
        } catch (NoTsMinsOfSourceDataFoundException ex) {
            // no complete source data to roll up yet
            return RollupBoundariesResult.NO_NEW_DATA;
        }
        return new RollupBoundariesResult(isNewData, startRollupTsMins, endRollupTsMins, skippedTsMins, remainingTsMins);
    }

    /**
     * Passes the writer's earliest minute as the last-written minute. Only the one-minute
     * destination uses it, and a value of 0 or less switches that case to the agent-delay
     * fallback.
     */
    private static RollupBoundariesResult calculateRollupBoundaries(MetricTable destMetricTable, IMetricMetadataTracker meta, Logger logger) {
        int lastWrittenTsMin = MetricDataWriterBean.getEarliestMinute();
        return calculateRollupBoundaries(destMetricTable, lastWrittenTsMin, meta, logger);
    }

    /**
     * Fills the destination's sorted rollup template for one destination slice starting at tsMin,
     * with the end placeholder set to one slice later. For example, a ten-minute table at 1020
     * ends at 1030.
     */
    @VisibleForTesting
    String getTimeRollupString(MetricTable destMetricTable, int tsMin, String sortColumns) {
        String rollupStr = destMetricTable.getSortedRollupStr();

        // In these templates the sort columns use the name min_ts instead of ts_min, so the
        // primary key columns are renamed before they are inserted.
        String fixedSortColumns = PerfDataUtils.strReplace(sortColumns, "ts_min", "min_ts");
        rollupStr = PerfDataUtils.strReplace(rollupStr, "<SORT_COLUMNS>", fixedSortColumns);

        String orderBy = "ORDER BY " + fixedSortColumns;
        rollupStr = PerfDataUtils.strReplace(rollupStr, "<ORDER_BY>", orderBy);

        rollupStr = PerfDataUtils.strReplace(rollupStr, "<START_TS_MIN>", Integer.toString(tsMin));

        final int destMinsPerTsMinSlice = MetricDataFrequencyHelper.getFrequencyMinutes(destMetricTable.getFrequency());
        final int endTsMin = tsMin + destMinsPerTsMinSlice;
        rollupStr = PerfDataUtils.strReplace(rollupStr, "<END_TS_MIN>", Integer.toString(endTsMin));
        return rollupStr;
    }

    /**
     * Adds the partition count and this task's residue to the ten-minute template, so that each
     * parallel task gets its own placeholder pair.
     */
    @VisibleForTesting
    String getTenMinTimeRollupString(int tsMin, String sortColumns, int mod, int residue) {
        MetricTable destMetricTable = MetricTable.METRICDATA_TEN_MIN;
        String rollupStr = getTimeRollupString(destMetricTable, tsMin, sortColumns);

        rollupStr = PerfDataUtils.strReplace(rollupStr, "<MOD_ID>", Integer.toString(mod));
        rollupStr = PerfDataUtils.strReplace(rollupStr, "<MOD_POS>", Integer.toString(residue));
        return rollupStr;
    }

    /**
     * Builds one task for each residue from 0 to parallelThreads - 1, all for the same ten-minute
     * slice. This splits one slice across parallel connections.
     */
    private List<RollupTask> composeTenMinNodeRollupTasks(RollupBoundariesResult boundaries) {
        MetricTable destMetricTable = MetricTable.METRICDATA_TEN_MIN;
        String sortColumns = meta.getPrimaryKeyForMetricTable(destMetricTable);
        String destTableName = destMetricTable.getTableName();

        int modulus = parallelThreads;
        final List<RollupTask> tasks = new ArrayList<RollupTask>(modulus);
        for (int residue = 0; residue < modulus; residue++) {
            int tsMin = boundaries.getStart();
            String rollupStr = getTenMinTimeRollupString(tsMin, sortColumns, modulus, residue);
            tasks.add(new RollupTask(rollupStr, destTableName));
        }
        return tasks;
    }

    /**
     * The hourly node rollup always runs as a single task covering one hour slice.
     */
    private List<RollupTask> composeSixtyMinNodeRollupTasks(RollupBoundariesResult boundaries) {
        MetricTable destMetricTable = MetricTable.METRICDATA_HOUR;
        String sortColumns = meta.getPrimaryKeyForMetricTable(destMetricTable);
        String destTableName = destMetricTable.getTableName();

        int tsMin = boundaries.getStart();
        String rollupStr = getTimeRollupString(destMetricTable, tsMin, sortColumns);
        return Collections.singletonList(new RollupTask(rollupStr, destTableName));
    }

    /**
     * Builds the SQL that combines the one-minute rows of every metric mapped to a virtual metric
     * into one row per virtual metric, node and component for that minute. INSERT IGNORE skips
     * rows whose key already exists, so running a minute again adds no duplicates.
     */
    @VisibleForTesting
    String getVirtualMetricRollupString(int tsMin) {
        // The time rollup type SUM is stored as 1, AVERAGE as 0 and any other as 2, and the
        // cluster type INDIVIDUAL as 0 and any other as 1. The minimum ignores rows with count_val
        // 0 and falls back to 0 when every row has that count.
        return PerfDataUtils.strReplace(
                "INSERT IGNORE INTO metricdata_min (ts_min, metric_id, rollup_type, cluster_rollup_type, node_id, application_component_instance_id, application_id, sum_val, count_val, min_val, max_val, cur_val)  " +
                        "SELECT MD.ts_min, M.id, IF(M.time_rollup_type = 'SUM', 1, IF (M.time_rollup_type = 'AVERAGE', 0, 2)), IF(M.cluster_rollup_type = 'INDIVIDUAL', 0, 1),  " +
                        "MD.node_id, MD.application_component_instance_id, M.application_id,  SUM(sum_val),  SUM(count_val),  ifnull(MIN(if(count_val = 0, NULL, min_val)), 0), MAX(max_val), SUM(cur_val) " +
                        "FROM metricdata_min MD, virtual_metric_metric_mapping VM, metric M WHERE ts_min = <TS_MIN> AND  " +
                        "MD.metric_id = VM.metric_id AND  VM.virtual_metric_id = M.id GROUP BY  " +
                        "MD.ts_min, M.id, MD.node_id, MD.application_component_instance_id ",
                "<TS_MIN>", Integer.toString(tsMin));
    }

    /**
     * Builds one task for each minute in the window, so up to parallelThreads minutes run at once.
     */
    private List<RollupTask> composeVirtualMetricRollupTasks(RollupBoundariesResult boundaries) {
        MetricTable destMetricTable = MetricTable.METRICDATA_MIN;
        String destTableName = destMetricTable.getTableName();

        final List<RollupTask> tasks = new ArrayList<RollupTask>(parallelThreads);
        for (int tsMin = boundaries.getStart(); tsMin < boundaries.getEnd(); tsMin++) {
            String rollupStr = getVirtualMetricRollupString(tsMin);
            tasks.add(new RollupTask(rollupStr, destTableName));
        }
        return tasks;
    }

    /**
     * Fills a node, tier or app template for the single minute tsMin. ORDER BY is added only when
     * the sort columns lead with ts_min, and otherwise the placeholder is replaced with an empty
     * string.
     */
    @VisibleForTesting
    String getNodeTierAppRollupString(MetricTable destMetricTable, int tsMin, String sortColumns) {
        String rollupStr = destMetricTable.getSortedRollupStr();
        rollupStr = PerfDataUtils.strReplace(rollupStr, "<SORT_COLUMNS>", sortColumns);

        final String orderBy;
        if (sortColumns.startsWith("ts_min")) {
            orderBy = "ORDER BY " + sortColumns;
        } else {
            orderBy = "";
        }
        rollupStr = PerfDataUtils.strReplace(rollupStr, "<ORDER_BY>", orderBy);

        rollupStr = PerfDataUtils.strReplace(rollupStr, "<TS_MIN>", Integer.toString(tsMin));
        return rollupStr;
    }

    /**
     * Builds an update that sets each destination row's group_count_val at tsMin from the number
     * of source rows for its virtual metric and component at that minute.
     */
    @VisibleForTesting
    String getBtgGroupCountUpdateString(MetricTable destMetricTable, int tsMin) {
        final MetricTable sourceMetricTable = destMetricTable.getSourceTable();
        String btgGroupCountUpdateStr =
                "update <TABLE_NAME> MDHA, " +
                        " (select MDH.ts_min, VMM.virtual_metric_id as metric_id, MDH.application_component_instance_id, 100 * count(*) as group_count" +
                        " from <FROM_TABLE_NAME> MDH, virtual_metric_metric_mapping VMM" +
                        " where MDH.ts_min = <TS_MIN> and MDH.metric_id = VMM.metric_id" +
                        " group by VMM.virtual_metric_id, MDH.application_component_instance_id) GC" +
                        " set MDHA.group_count_val = group_count" +
                        " where GC.ts_min = MDHA.ts_min and MDHA.ts_min = <TS_MIN>" +
                        " and GC.metric_id = MDHA.metric_id" +
                        " and GC.application_component_instance_id = MDHA.application_component_instance_id";

        btgGroupCountUpdateStr = PerfDataUtils.strReplace(btgGroupCountUpdateStr, "<FROM_TABLE_NAME>", sourceMetricTable.getTableName());
        btgGroupCountUpdateStr = PerfDataUtils.strReplace(btgGroupCountUpdateStr, "<TABLE_NAME>", destMetricTable.getTableName());
        btgGroupCountUpdateStr = PerfDataUtils.strReplace(btgGroupCountUpdateStr, "<TS_MIN>", Integer.toString(tsMin));
        return btgGroupCountUpdateStr;
    }

    /**
     * Adds the BTG group-count update only when the flag is on at the moment the task is built.
     * doRollupParallel runs that update right after the rollup.
     */
    private RollupTask composeTierRollupTask(MetricTable destMetricTable, int tsMin, String sortColumns) {
        String rollupStr = getNodeTierAppRollupString(destMetricTable, tsMin, sortColumns);
        final String destTableName = destMetricTable.getTableName();
        final RollupTask task;
        if (ControllerFlags.getInstance().isBtGroupUpdateOnRollupEnabled()) {
            final String btgGroupCountUpdateStr = getBtgGroupCountUpdateString(destMetricTable, tsMin);
            task = new RollupTask(rollupStr, destTableName, btgGroupCountUpdateStr);
        } else {
            task = new RollupTask(rollupStr, destTableName);
        }
        return task;
    }

    /**
     * Builds one tier task for each minute in the window. Only the ten-minute and hourly tier
     * rollups go through composeTierRollupTasks.
     */
    private List<RollupTask> composeOneMinTierRollupTasks(RollupBoundariesResult boundaries) {
        MetricTable destMetricTable = MetricTable.METRICDATA_MIN_AGG;
        String sortColumns = meta.getPrimaryKeyForMetricTable(destMetricTable);
        final List<RollupTask> tasks = new ArrayList<RollupTask>(parallelThreads);
        for (int tsMin = boundaries.getStart(); tsMin < boundaries.getEnd(); tsMin++) {
            tasks.add(composeTierRollupTask(destMetricTable, tsMin, sortColumns));
        }
        return tasks;
    }

    /**
     * Builds a single task for the window's start slice, used by both the ten-minute and hourly
     * tier tables.
     */
    private List<RollupTask> composeTierRollupTasks(MetricTable destMetricTable, RollupBoundariesResult boundaries) {
        String sortColumns = meta.getPrimaryKeyForMetricTable(destMetricTable);

        int tsMin = boundaries.getStart();
        RollupTask task = composeTierRollupTask(destMetricTable, tsMin, sortColumns);
        return Collections.singletonList(task);
    }

    private RollupTask composeAppRollupTask(MetricTable destMetricTable, int tsMin, String sortColumns) {

        String rollupStr = getNodeTierAppRollupString(destMetricTable, tsMin, sortColumns);
        String destTableName = destMetricTable.getTableName();
        return new RollupTask(rollupStr, destTableName);
    }

    private List<RollupTask> composeOneMinAppRollupTasks(RollupBoundariesResult boundaries) {
        MetricTable destMetricTable = MetricTable.METRICDATA_MIN_AGG_APP;
        String sortColumns = meta.getPrimaryKeyForMetricTable(destMetricTable);
        final List<RollupTask> tasks = new ArrayList<RollupTask>(parallelThreads);
        for (int tsMin = boundaries.getStart(); tsMin < boundaries.getEnd(); tsMin++) {
            tasks.add(composeAppRollupTask(destMetricTable, tsMin, sortColumns));
        }
        return tasks;
    }

    /**
     * Builds a single task for the window's start slice, used by both the ten-minute and hourly
     * app tables.
     */
    private List<RollupTask> composeAppRollupTasks(MetricTable destMetricTable, RollupBoundariesResult boundaries) {
        String sortColumns = meta.getPrimaryKeyForMetricTable(destMetricTable);
        int tsMin = boundaries.getStart();
        RollupTask task = composeAppRollupTask(destMetricTable, tsMin, sortColumns);
        return Collections.singletonList(task);
    }

    /**
     * Runs one full pass for a destination. It computes the window, returns zero rows when there
     * is nothing new, and otherwise builds the table-specific tasks and runs them.
     */
    private RollupStats doRollup(MetricTable destMetricTable) {
        RollupBoundariesResult boundaries = calculateRollupBoundaries(destMetricTable, meta, logger);
        if (!boundaries.isNewData()) {
            return new RollupStats(boundaries, 0);
        }

        final List<RollupTask> tasks;
        switch (destMetricTable) {
            case METRICDATA_MIN:
                tasks = composeVirtualMetricRollupTasks(boundaries);
                break;
            case METRICDATA_TEN_MIN:
                tasks = composeTenMinNodeRollupTasks(boundaries);
                break;
            case METRICDATA_HOUR:
                tasks = composeSixtyMinNodeRollupTasks(boundaries);
                break;
            case METRICDATA_MIN_AGG:
                tasks = composeOneMinTierRollupTasks(boundaries);
                break;
            case METRICDATA_MIN_AGG_APP:
                tasks = composeOneMinAppRollupTasks(boundaries);
                break;
            case METRICDATA_TEN_MIN_AGG:
            case METRICDATA_HOUR_AGG:
                tasks = composeTierRollupTasks(destMetricTable, boundaries);
                break;
            case METRICDATA_TEN_MIN_AGG_APP:
            case METRICDATA_HOUR_AGG_APP:
                tasks = composeAppRollupTasks(destMetricTable, boundaries);
                break;
            default:
                throw new IllegalArgumentException(destMetricTable + " not supported.");
        }

        // Tasks share a commit latch only when there are several of them and the commit-sync flag
        // is on. The latch count equals the number of tasks, so every task must count down before
        // any of them commits.
        if (1 < tasks.size() && ControllerFlags.getInstance().isMetricDataCommitSyncEnabled()) {
            final CountDownLatch commitLatch = new CountDownLatch(tasks.size());
            for (final RollupTask task : tasks) {
                task.setCommitLatch(commitLatch);
            }
        }

        int rowCount = executeRollupTasks(destMetricTable, tasks);
        return new RollupStats(boundaries, rowCount);
    }

    /**
     * Runs the tasks while holding the shared backend query locks for the destination and returns
     * the sum of their row counts. The locks are released in finally, even when task execution
     * throws.
     */
    private int executeRollupTasks(MetricTable destMetricTable, List<RollupTask> tasks) {

        int rollupCount = 0;
        if (!tasks.isEmpty()) {
            MetricDataTableLocks.acquireSharedBackendQueryLocksForRollup(destMetricTable);
            try {
                final Map<RollupTask, Integer> results =
                        PerfDataUtils.executeTasksProceedOnExecutionException(tasks);
                // Null results are skipped, so tasks without a result add nothing to the total.
                for (Integer result : results.values()) {
                    if (result != null) {
                        rollupCount += result;
                    }
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Finished " + destMetricTable.getTableName() + " rollup. total count: " + rollupCount);
                }
            } finally {
                MetricDataTableLocks.releaseSharedBackendQueryLocksForRollup(destMetricTable);
            }
        }
        return rollupCount;
    }

    /**
     * After a pass with new data, stores the last minute of the window as the virtual rollup
     * progress, so the next pass starts one minute later. For example, the window 500 to 504
     * stores 503. If saving this fails, the error is logged and the same minutes are found again
     * next time.
     */
    public RollupStats doOneMinNodeRollup() {
        // backend locks acquired/released here
        RollupStats rollupStats = doRollup(MetricTable.METRICDATA_MIN);
        if (rollupStats.getBoundaries().isNewData()) {
            int lastWrittenTsMin = rollupStats.getBoundaries().getEnd() - 1;
            try {
                meta.updateLastVirtualMetricsRollupTsMin(lastWrittenTsMin);
            } catch (InternalServerException ex) {
                logger.log(Level.SEVERE, "failed to update last virtual metricdata rollup tsMin", ex);
            }
        }
        return rollupStats;
    }

    public RollupStats doOneMinTierRollup() {
        // backend locks acquired/released here
        return doRollup(MetricTable.METRICDATA_MIN_AGG);
    }

    public RollupStats doOneMinAppRollup() {
        // backend locks acquired/released here
        return doRollup(MetricTable.METRICDATA_MIN_AGG_APP);
    }

    public RollupStats doTenMinNodeRollup() {
        // backend locks acquired/released here
        return doRollup(MetricTable.METRICDATA_TEN_MIN);
    }

    public RollupStats doTenMinTierRollup() {
        // backend locks acquired/released here
        return doRollup(MetricTable.METRICDATA_TEN_MIN_AGG);
    }

    public RollupStats doTenMinAppRollup() {
        // backend locks acquired/released here
        return doRollup(MetricTable.METRICDATA_TEN_MIN_AGG_APP);
    }

    public RollupStats doSixtyMinNodeRollup() {
        // backend locks acquired/released here
        return doRollup(MetricTable.METRICDATA_HOUR);
    }

    public RollupStats doSixtyMinTierRollup() {
        // backend locks acquired/released here
        return doRollup(MetricTable.METRICDATA_HOUR_AGG);
    }

    public RollupStats doSixtyMinAppRollup() {
        // backend locks acquired/released here
        return doRollup(MetricTable.METRICDATA_HOUR_AGG_APP);
    }

    /**
     * Runs every rollup in order, one-minute then ten-minute then hourly, with node, tier and app
     * in that order within each frequency.
     */
    @VisibleForTesting
    public void doAllRollupsForTest() {
        doOneMinNodeRollup();
        doOneMinTierRollup();
        doOneMinAppRollup();

        doTenMinNodeRollup();
        doTenMinTierRollup();
        doTenMinAppRollup();

        doSixtyMinNodeRollup();
        doSixtyMinTierRollup();
        doSixtyMinAppRollup();
    }

    /**
     * A callable unit holding one rollup statement. It reads shardConn from the enclosing handler,
     * and its call method returns the changed row count from doRollupParallel.
     */
    private class RollupTask extends ADTask<Integer> {

        private final String rollupStr;

        private final String destTableName;

        private final String btgGroupCountUpdateStr;

        /**
         * Set by doRollup only when commit sync applies. Otherwise it stays null, and each
         * statement autocommits.
         */
        private CountDownLatch commitLatch = null;

        public RollupTask(String rollupStr, String destTableName) {
            this(rollupStr, destTableName, null);
        }

        public RollupTask(String rollupStr, String destTableName, String btgGroupCountUpdateStr) {
            // The message and level are passed to ADTask, the base class.
            super("Metric rollup failed.", Level.SEVERE);
            this.rollupStr = rollupStr;
            this.destTableName = destTableName;
            this.btgGroupCountUpdateStr = btgGroupCountUpdateStr;
        }

        public void setCommitLatch(CountDownLatch commitLatch) {
            this.commitLatch = commitLatch;
        }

        @Override
        public Integer call() throws Exception {

            try {
                int rowCount =
                        doRollupParallel(shardConn, rollupStr, destTableName, btgGroupCountUpdateStr, commitLatch);
                return rowCount;
            } finally {
                // This count-down runs whether or not doRollupParallel reached its own. A task
                // whose connection failed before the latch code still counts toward releasing its
                // siblings.
                if (commitLatch != null) {
                    commitLatch.countDown();
                }
            }
        }
    }

}
