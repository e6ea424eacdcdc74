/*
 * Keeps the partitions of one frequency's metric data tables in line with the retention period.
 * purgeMetricData maps the frequency to its three tables and reads the current minute once. It
 * then has PerfDataPartitionPurge alter each table's partitions under that table's own
 * alter-partition lock. A controller flag chooses between a sequential loop and a batch of tasks
 * run through PerfDataUtils. Both paths pass the same arguments per table. Any failure is logged
 * and rethrown as a RuntimeException, so callers never see a false or zero result.
 */
package com.appdynamics.metric.query.db;

import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.ADTask;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPartitionPurge;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetricDataPurger {
    private final Logger logger;
    /**
     * Used when addPartitionsOnly is true; the background purge gets one more partition, 10.
     */
    private static final int EXTRA_STARTUP_PARTITIONS = 9;
    private static final int EXTRA_BACKGROUND_PARTITIONS = 10;

    public MetricDataPurger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Returns 1 on success and otherwise throws; periodDurationMin becomes the helper's period,
     * and the current minute becomes its latest time.
     */
    public int purgeMetricData(MetricDataFrequency freq, int retentionPeriod, int periodDurationMin, boolean addPartitionsOnly) {

        PerfDataPartitionPurge purgeHelper = new PerfDataPartitionPurge();
        try {
            // Read once, so every table in this run is judged against the same minute even when
            // the tables are processed in parallel.
            int currentMinute = PerfDataUtils.milliToMin(ClockUtils.getCurrentTime());
            MetricTable[] tables;
            // Each supported frequency maps to exactly three tables; the parallel path creates one
            // task for each of them.
            if (freq == MetricDataFrequency.ONE_MIN) {
                tables  = new MetricTable[]{MetricTable.METRICDATA_MIN, MetricTable.METRICDATA_MIN_AGG, MetricTable.METRICDATA_MIN_AGG_APP};
            }
            else if (freq == MetricDataFrequency.TEN_MIN) {
                tables = new MetricTable[]{MetricTable.METRICDATA_TEN_MIN, MetricTable.METRICDATA_TEN_MIN_AGG, MetricTable.METRICDATA_TEN_MIN_AGG_APP};
            }
            else if (freq == MetricDataFrequency.SIXTY_MIN) {
                tables = new MetricTable[]{MetricTable.METRICDATA_HOUR, MetricTable.METRICDATA_HOUR_AGG, MetricTable.METRICDATA_HOUR_AGG_APP};
            }
            else {
                // Thrown inside the try, so it reaches the catch below and leaves the method
                // wrapped in a RuntimeException.
                throw new InternalServerException("Invalid time frequency: "+ freq.name());
            }
            // For example, a call with addPartitionsOnly set to false gets 10 extra partitions.
            final int extraPartitions = addPartitionsOnly ? EXTRA_STARTUP_PARTITIONS : EXTRA_BACKGROUND_PARTITIONS;
            // The flag is read on every call, so changing it takes effect at the next purge.
            if (ControllerFlags.getInstance().isPurgeMetricDataTablesInParallel()) {
                purgeMetricDataPartitionsInParallel(purgeHelper, tables, currentMinute, periodDurationMin, retentionPeriod, addPartitionsOnly, extraPartitions);
            }
            else {
                purgeMetricDataPartitionsDirectly(purgeHelper, tables, currentMinute, periodDurationMin, retentionPeriod, addPartitionsOnly, extraPartitions);
            }
            return 1;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "ID000165 Purge of metric data failed: ", ex);
            // If wrapping an InterruptedException, rethrow it so it can be re-interrupted up the executor task execution stack forwarding the interruption from the executor being shutdown.
            // Otherwise, wrap the unexpected exception in a RuntimeException.
            if (ex instanceof RuntimeException && ex.getCause() instanceof InterruptedException) {
                throw (RuntimeException) ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }

    private void purgeMetricDataPartitionsDirectly(PerfDataPartitionPurge purgeHelper, MetricTable[] tables, long latestTime, long period,
                                                   int retentionPeriod, boolean addPartitionsOnly, int extraPartitions) throws InternalServerException {
        // One connection helper serves all three tables in turn.
        final PerfDataConnection shardConn = new PerfDataConnection();
        // An exception on one table ends the loop, so the tables after it are not altered in this
        // run.
        for (MetricTable table: tables) {
            // The lock belongs to this table alone; the helper uses it while it alters the table's
            // partitions.
            final ReadWriteLock dbPartitionsLock = MetricDataTableLocks.getAlterPartitionLock(table);
            String[] tableNames = new String[] {table.getTableName()};
            purgeHelper.alterPartitionsAsRequired(dbPartitionsLock, tableNames, latestTime, period,
                    retentionPeriod, shardConn, false, addPartitionsOnly, extraPartitions);
        }
    }

    private void purgeMetricDataPartitionsInParallel(PerfDataPartitionPurge purgeHelper, MetricTable[] tables, long latestTime, long period,
                                                     int retentionPeriod, boolean addPartitionsOnly, int extraPartitions) throws InternalServerException {
        final PerfDataConnection shardConn = new PerfDataConnection();
        // Every task shares purgeHelper and shardConn, which matters when they run at the same
        // time.
        final List<AlterPartitionsAsRequiredTask> tasks = new ArrayList<>();
        for (MetricTable table: tables) {
            final ReadWriteLock dbPartitionsLock = MetricDataTableLocks.getAlterPartitionLock(table);
            final String[] tableNames = new String[] {table.getTableName()};
            tasks.add(new AlterPartitionsAsRequiredTask(purgeHelper, dbPartitionsLock, tableNames, latestTime, period,
                    retentionPeriod, shardConn, addPartitionsOnly, extraPartitions));
        }
        // The tables array is never empty for the supported frequencies, so this check only guards
        // the call below.
        if (!tasks.isEmpty()) {
            PerfDataUtils.executeTasksProceedOnExecutionException(tasks);
        }
    }

    /**
     * Holds one table's arguments so the helper call can run later as an ADTask; the message
     * passed to the superclass names the tables and is given SEVERE level.
     */
    private class AlterPartitionsAsRequiredTask extends ADTask<Void> {
        final PerfDataPartitionPurge purgeHelper;
        final ReadWriteLock dbPartitionsLock;
        final String[] tableNames;
        final long latestTime;
        final long period;
        final int retentionPeriod;
        final PerfDataConnection shardConn;
        final boolean addPartitionsOnly;
        final int extraPartitions;

        AlterPartitionsAsRequiredTask(PerfDataPartitionPurge purgeHelper, ReadWriteLock dbPartitionsLock, String[] tableNames, long latestTime,
                                      long period, int retentionPeriod, PerfDataConnection shardConn, boolean addPartitionsOnly, int extraPartitions) {
            super("AlterPartitionsAsRequiredTask task failed for tableNames " + Arrays.asList(tableNames), Level.SEVERE);
            this.purgeHelper = purgeHelper;
            this.dbPartitionsLock = dbPartitionsLock;
            this.tableNames = tableNames;
            this.latestTime = latestTime;
            this.period = period;
            this.retentionPeriod = retentionPeriod;
            this.shardConn = shardConn;
            this.addPartitionsOnly = addPartitionsOnly;
            this.extraPartitions = extraPartitions;
        }

        @Override
        public Void call() throws Exception {
            purgeHelper.alterPartitionsAsRequired(dbPartitionsLock, tableNames, latestTime, period,
                    retentionPeriod, shardConn, false, addPartitionsOnly, extraPartitions);
            return null;
        }
    }
}
