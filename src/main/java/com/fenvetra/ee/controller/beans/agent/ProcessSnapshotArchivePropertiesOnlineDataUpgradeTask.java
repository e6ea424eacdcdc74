/*
 * Copies the non-null async_activity values of process_snapshot_archive_summary rows into
 * process_snapshot_archive_properties as 'Process Property' / 'Async Activity' records. migrate
 * first checks that the column exists in the current schema. It then reads the newest ts_ms as an
 * upper bound and runs a single INSERT IGNORE ... SELECT up to that bound. runMigrationAsync runs
 * migrate off the caller's thread and sets a migration-done configuration value when migrate
 * reports success.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class ProcessSnapshotArchivePropertiesOnlineDataUpgradeTask {
    private static final Marker PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION = MarkerFactory.getMarker("PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION");
    private static final RepetitiveMessageLogger logger = (RepetitiveMessageLogger) RepetitiveMessageLogManager.getLogger(ProcessSnapshotArchivePropertiesOnlineDataUpgradeTask.class.getName(), 2, TimeUnit.MINUTES.toMillis(1L), new Marker[] { PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION });
    private volatile boolean stopTask;
    private DataSource dataSource;

    public ProcessSnapshotArchivePropertiesOnlineDataUpgradeTask(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setStopTask() {
        stopTask = true;
    }

    /**
     * Returns true only when the insert ran without error. It returns false when the column is
     * absent, when no bound was read, or when an SQLException occurred, which is logged rather
     * than thrown. All statements share one connection, which is closed on every path.
     */
    public boolean migrate() {
        try {
            Connection connection = dataSource.getConnection();
            Throwable connectionError = null;

            try {
                // Each statement and result set is closed in a finally block that attaches any
                // close error as suppressed to an earlier error, mirroring try-with-resources.
                Statement stmt2 = connection.createStatement();
                Throwable stmt2Error = null;

                boolean columnExists;
                try {
                    // Looks up the async_activity column in the current database's
                    // information_schema; any returned row means the column exists.
                    ResultSet rs2 = stmt2.executeQuery("SELECT * FROM information_schema.COLUMNS WHERE\n        TABLE_SCHEMA=DATABASE() AND TABLE_NAME='process_snapshot_archive_summary' AND COLUMN_NAME='async_activity'");
                    Throwable rs2Error = null;

                    try {
                        columnExists = rs2.next();
                    } catch (Throwable t) {
                        rs2Error = t;
                        throw t;
                    } finally {
                        if (rs2 != null) if (rs2Error != null) try {
                            rs2.close();
                        } catch (Throwable closeError) {
                            rs2Error.addSuppressed(closeError);
                        }
                        else rs2.close();
                    }
                } catch (Throwable t) {
                    stmt2Error = t;
                    throw t;
                } finally {
                    if (stmt2 != null) if (stmt2Error != null) try {
                        stmt2.close();
                    } catch (Throwable closeError) {
                        stmt2Error.addSuppressed(closeError);
                    }
                    else stmt2.close();
                }

                // Without the column there is nothing to copy, and migrate falls through to return
                // false.
                if (columnExists) {
                    // -1 stands for "no bound read" and blocks the insert below.
                    long maxTs = -1L;
                    Statement stmt1 = connection.createStatement();
                    Throwable stmt1Error = null;

                    try {
                        ResultSet rs1 = stmt1.executeQuery("select max(ts_ms) as max_ts_ms from process_snapshot_archive_summary");
                        Throwable rs1Error = null;

                        try {
                            // max() over an empty table still returns one row holding SQL NULL,
                            // and getLong reads NULL as 0. In that case maxTs becomes 0 instead of
                            // staying -1.
                            if (rs1.next()) maxTs = rs1.getLong("max_ts_ms");
                        } catch (Throwable t) {
                            rs1Error = t;
                            throw t;
                        } finally {
                            if (rs1 != null) if (rs1Error != null) try {
                                rs1.close();
                            } catch (Throwable closeError) {
                                rs1Error.addSuppressed(closeError);
                            }
                            else rs1.close();
                        }
                    } catch (Throwable t) {
                        stmt1Error = t;
                        throw t;
                    } finally {
                        if (stmt1 != null) if (stmt1Error != null) try {
                            stmt1.close();
                        } catch (Throwable closeError) {
                            stmt1Error.addSuppressed(closeError);
                        }
                        else stmt1.close();
                    }

                    logger.info(PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Will migrate all records whose timestamp <= [" + maxTs + "]");
                    if (maxTs != -1L) {
                        Statement insertStmt = connection.createStatement();
                        Throwable insertStmtError = null;

                        try {
                            // Because the bound is fixed before the insert, rows added afterwards
                            // with larger timestamps are not copied. INSERT IGNORE skips rows that
                            // would duplicate an existing unique key instead of failing the
                            // statement. Each copied row takes ts_ms and request_id from the
                            // summary row, the two fixed labels, the async_activity value, a 1 and
                            // a NULL.
                            int records = insertStmt.executeUpdate("INSERT IGNORE INTO process_snapshot_archive_properties (SELECT ts_ms, id AS request_id, 'Process Property', 'Async Activity', async_activity, 1, NULL FROM process_snapshot_archive_summary WHERE ts_ms <=" + maxTs + " and async_activity is not NULL)");
                            logger.info(PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Inserted [" + records + "]");
                            // Returning from inside the try still runs the finally blocks, so
                            // insertStmt and the connection are closed.
                            return true;
                        } catch (Throwable t) {
                            insertStmtError = t;
                            throw t;
                        } finally {
                            if (insertStmt != null) if (insertStmtError != null) try {
                                insertStmt.close();
                            } catch (Throwable closeError) {
                                insertStmtError.addSuppressed(closeError);
                            }
                            else insertStmt.close();
                        }
                    }
                }
            } catch (Throwable t) {
                connectionError = t;
                throw t;
            } finally {
                if (connection != null) if (connectionError != null) try {
                    connection.close();
                } catch (Throwable closeError) {
                    connectionError.addSuppressed(closeError);
                }
                else connection.close();
            }
        } catch (SQLException sqlexc) {
            // Logged rather than rethrown, so the async caller sees a plain false.
            logger.error(PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION, "ID000470: Exception => ", sqlexc);
        }

        return false;
    }

    /**
     * Returns at once without exposing the future. The outcome shows only in the logs and the
     * configuration value.
     */
    public static void runMigrationAsync(final IConfigurationManagerInternal configMgr, final DataSource dataSource) {
        long startTimeMigrate = ClockUtils.getCurrentTime();
        // supplyAsync without an executor runs migrate on the common ForkJoinPool. The task
        // instance is created here and not kept, so nothing can call setStopTask on it.
        CompletableFuture<Boolean> taskFuture = CompletableFuture.supplyAsync(() ->
                new ProcessSnapshotArchivePropertiesOnlineDataUpgradeTask(dataSource).migrate()
        );
        // The follow-up also runs asynchronously on the default pool. It runs only if migrate
        // returned a value: if migrate throws an unchecked exception, the future completes
        // exceptionally and this callback is skipped.
        taskFuture.thenAcceptAsync(success ->
        {
            if(success) {
                logger.info(PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Process Snapshot Archive Properties Table Migration Task Successfully Completed ");
                try {
                    // Only a successful migration writes the done value; after a failure it stays
                    // unchanged.
                    configMgr.setConfigurationValueInternal("appdynamics.process.snapshot.archive.properties.table.migration.done", "true", false);
                } catch (ServerException e) {
                    logger.error(PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Unable to update appdynamics.process.snapshot.archive.properties.table.migration.done to true");
                }
            } else {
                logger.error(PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Process Snapshot Archive Properties Table Migration Task Failed ");
            }

            // The duration is measured from before the async submission, so it includes time spent
            // waiting for a pool thread.
            logger.info(PROCESS_SNAPSHOT_ARCHIVE_PROPS_ONLINE_DATA_MIGRATION, "ID000469: Process Snapshot Archive Properties Table Migration Task DONE in {0} msec", ClockUtils.getCurrentTime() - startTimeMigrate);
        });
    }
}
