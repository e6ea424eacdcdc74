/*
 * Clears the cacheable flag on metric rows whose names fail
 * MetricQueryManagerBean.isCacheableMetricName under the current ControllerFlags. runMigration
 * submits one task to the given executor, waits for it, and then records the migration as done in
 * configuration. The task streams every cacheable row over one connection, gathers the rejected
 * ids, and issues update statements in batches on that same connection. A volatile stop flag, set
 * when the wait is interrupted or cancelled, halts both the scan and any further updates.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class MetricTableUpdateCacheableFieldTask implements Runnable {

    /**
     * Read on every row and before each update, and written from the thread running runMigration.
     */
    private volatile boolean stopTask;
    private static final Marker METRIC_TABLE_CACHEABLE_MIGRATION = MarkerFactory.getMarker("METRIC_TABLE_CACHEABLE_MIGRATION");
    private static final Marker SQL_EXCEPTION_DURING_UPDATE = MarkerFactory.getMarker("SQL_EXCEPTION_DURING_UPDATE");

    private static final RepetitiveMessageLogger logger = (RepetitiveMessageLogger) RepetitiveMessageLogManager.getLogger(
        MetricTableUpdateCacheableFieldTask.class.getName(), 2, TimeUnit.MINUTES.toMillis(1), SQL_EXCEPTION_DURING_UPDATE);

    private DataSource dataSource;

    public MetricTableUpdateCacheableFieldTask(DataSource dataSource) {
        this.dataSource = dataSource;
        this.stopTask = false;
    }

    public void setStopTask() {
        stopTask = true;
    }

    /**
     * Sets cacheable to 0 for all given ids in one statement built with PerfDataUtils.getInClause.
     * When the stop flag is set, it only logs and issues nothing. An SQLException propagates to
     * the caller.
     */
    public void removeCacheableForMetricIds(Set<Long> metricIds, Connection connection) throws SQLException {
        logger.info("ID000357: Updating " + metricIds.size() + " batch of metrics");
        if (!stopTask) {
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("update metric m set cacheable = 0 where m.id in " +
                                                PerfDataUtils.getInClause(metricIds));
            }
        }
    }


    @Override
    public void run() {
        // The select's ResultSet stays open while updates run on the same connection, so rows are
        // read and corrected in a single pass.
        try (Connection connection = dataSource.getConnection()) {
            try (Statement statement = connection.createStatement()) {
                Set<Long> batch = new HashSet<>();
                try (ResultSet rs = statement.executeQuery("select m.id, m.name from metric m where cacheable")) {
                    while (rs.next() && !stopTask) {
                        long metricId = rs.getLong(1);
                        String metricName = rs.getString(2);
                        // Rows that still pass the check are left alone; only rejected ids are
                        // collected.
                        if (!MetricQueryManagerBean.isCacheableMetricName(metricName, ControllerFlags.getInstance())) {
                            batch.add(metricId);
                        }
                        // Flushes once the set grows past 10,000, so each full batch holds 10,001
                        // ids. A failed update is logged, its batch is still cleared, and the scan
                        // continues.
                        if (batch.size() > 10_000) {
                            try {
                                removeCacheableForMetricIds(batch, connection);
                            } catch (SQLException ex) {
                                logger.error(SQL_EXCEPTION_DURING_UPDATE, "ID000357: Exception occurred when updating metrics");
                            }
                            batch.clear();
                        }
                    }
                    // Writes the last partial batch, including after a stop. In that case
                    // removeCacheableForMetricIds skips the update.
                    if (!batch.isEmpty()) {
                        try {
                            removeCacheableForMetricIds(batch, connection);
                        } catch (SQLException ex) {
                            logger.error(SQL_EXCEPTION_DURING_UPDATE, "ID000357: Exception occurred when updating metrics");
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            logger.error(METRIC_TABLE_CACHEABLE_MIGRATION, "ID000357: Exception occurred when creating connection");
        }
    }

    public static void runMigration(IConfigurationManagerInternal configMgr, DataSource dataSource,
                                    ExecutorService metricTableMigrationExecutorService) {
        long startTimeMigrate = ClockUtils.getCurrentTime();
        logger.info(METRIC_TABLE_CACHEABLE_MIGRATION, "ID000357 Metric Table Migration Task STARTED");

        MetricTableUpdateCacheableFieldTask task = new MetricTableUpdateCacheableFieldTask(dataSource);
        // Blocks the calling thread until the task ends.
        Future future = metricTableMigrationExecutorService.submit(task);
        try {
            future.get();
        } catch (InterruptedException | CancellationException ex) {
            task.setStopTask();
            logger.error(METRIC_TABLE_CACHEABLE_MIGRATION, "ID000357 Metric Table Migration Task cancelled/interrupted");
        } catch (Exception e) {
            logger.error(METRIC_TABLE_CACHEABLE_MIGRATION, "ID000357 Metric Table Migration Task failed with exception " + e.getMessage());
        }
        // Reached on every path, whether the task succeeded, failed or was interrupted, so the
        // migration is marked done in each case.
        try {
            configMgr.setConfigurationValueInternal("appdynamics.metric.table.cacheable.index.migration.done",
                                                    "true", false);
        } catch (ServerException e) {
            logger.error(METRIC_TABLE_CACHEABLE_MIGRATION,
                "ID000357 Unable to update appdynamics.metric.table.cacheable.index.migration.done to true");
        }
        logger.info(METRIC_TABLE_CACHEABLE_MIGRATION, "ID000357 Metric Table Migration Task DONE in {0} msec",
                    ClockUtils.getCurrentTime() - startTimeMigrate);
    }

}
