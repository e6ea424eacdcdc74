/*
 * Fills the metric hierarchy data model by calling a stored procedure over id ranges, one batch
 * per migrateNext call. A static ReentrantLock taken in prepare lets only one run go at a time in
 * a JVM. The lock stays held across prepare, migrateNext and cleanup and is freed by cleanup or by
 * a failure path, so all three must run on the same thread. prepare drops the old
 * mqs_metric_hierarchy table, forces the hierarchy write flag on and, if configured, recreates the
 * procedure from a classpath SQL script. minId is the cursor between batches, and totalProcessed
 * sums the rows handled.
 */
package com.appdynamics.controller.migration.background_disabled;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;
import com.appdynamics.metric.query.MetricQueryAdminService;
import com.appdynamics.metric.query.config.MetricQueryConfiguration;
import com.appdynamics.metric.query.config.MetricQueryHierarchyFlagsService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.io.Resources;
import com.google.inject.Injector;

import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.Charsets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V20181023171923__MQS302_FillMetricHierarchy implements IncrementalJdbcMigration {
    private static final Logger LOGGER = LoggerFactory.getLogger(V20181023171923__MQS302_FillMetricHierarchy.class);

    private static final String DESCRIPTION = "MQS-302 Implement new data model for metric hierarchy";
    private static final String DROP_PROCEDURE = "DROP PROCEDURE IF EXISTS mqs_fill_metric_hierarchy";
    /**
     * The inputs are the batch size and the starting id, and the outputs are the highest id
     * reached and the processed count, matching the indexes set in migrateNextInternal.
     */
    private static final String CALL_PROCEDURE = "CALL mqs_fill_metric_hierarchy(?, ?, ?, ?)";
    private static final String CREATE_PROCEDURE_SCRIPT =
            "/com/appdynamics/controller/migration/background/v20181023171923__MQS302_FillMetricHierarchy_proc.sql";
    private static final String DROP_TABLE_METRIC_HIERARCHY_V1 = "DROP TABLE IF EXISTS mqs_metric_hierarchy";
    // Make sure its executed only once on any Cluster Node, to avoid the Deadlocks:
    private static volatile ReentrantLock migrationLock = new ReentrantLock();
    /**
     * Set to Integer.MIN_VALUE in prepare only when the procedure is recreated, so the first batch
     * covers every id; otherwise it keeps its current value, which is 0 on a new instance.
     */
    private int minId;
    private int totalProcessed;
    private MetricQueryHierarchyFlagsService flagsService;
    private MetricQueryAdminService metricQueryAdminService;
    private MetricQueryConfiguration configuration;

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        // tryLock never waits, so a caller that arrives while a run holds the lock gets false
        // instead of blocking. On success the lock stays held after prepare returns.
        boolean acquiredLock = migrationLock.tryLock();
        if (!acquiredLock) {
            // There can be only one running migration.
            LOGGER.warn("Skipping Metric Hierarchy migration because lock was not acquired");
            return false;
        }
        try {
        Injector injector = GuiceEJBInjectorHolder.getInjector();
        this.flagsService = injector.getInstance(MetricQueryHierarchyFlagsService.class);
        this.metricQueryAdminService = injector.getInstance(MetricQueryAdminService.class);
        this.configuration = injector.getInstance(MetricQueryConfiguration.class);
        // Drop the previous table structure:
        try (CallableStatement dropTableStatement = connection
                .prepareCall(V20181023171923__MQS302_FillMetricHierarchy.DROP_TABLE_METRIC_HIERARCHY_V1)) {
            dropTableStatement.execute();
        }
        // The flag is set through the admin service, and get() waits for that to finish. The
        // effective value is then read back, and a flag that is still off aborts the run through
        // the catch below.
        if (!flagsService.isWriteHierarchyEnabledEffective()) {
            // 1) enable writeHierarchy flag
            metricQueryAdminService
                    .setConfigurationItem(true, "appdynamics.metric.query.hierarchy.write.enabled",
                            Boolean.TRUE.toString()).get();
            LOGGER.info("Enabling the WRITE flag to be able to proceed with the Hierarchy Migration.");
            if (!flagsService.isWriteHierarchyEnabledEffective()) {
                throw new IllegalStateException("Unable to enable the effective value of the Hierarchy WRITE flag.");
            }
        }
        } catch (Exception e) {
            // on failure stop execution and release the lock:
            ReentrantLock tmpMigrationLock = migrationLock;
            // Only the holder may unlock, and isHeldByCurrentThread avoids
            // IllegalMonitorStateException, for example after releaseMigrationLock has swapped in
            // a new lock. Reading the field into a local once makes the check and the unlock hit
            // the same lock object.
            if (tmpMigrationLock.isHeldByCurrentThread()) {
                tmpMigrationLock.unlock();
            }
            throw e;
        }
        // When recreation is off, the counters keep their values and whatever procedure is already
        // in the database is called; prepare still returns true with the lock held.
        if (configuration.isMetricHierarchyMigrationRecreateProcedure()) {
            try {
                LOGGER.info("Preparing Metric Hierarchy migration");
                // 2) prepare counters:
                minId = Integer.MIN_VALUE;
                totalProcessed = 0;
                // 3) drop and create stored procedure:
                URL resourceUrl = this.getClass().getResource(CREATE_PROCEDURE_SCRIPT);
                // The old procedure is dropped first, so the CREATE in the script does not meet an
                // existing procedure of that name.
                String procedureScript = Resources.toString(resourceUrl, Charsets.UTF_8);
                try (CallableStatement dropProcedureStatement = connection.prepareCall(DROP_PROCEDURE)) {
                    dropProcedureStatement.execute();
                }
                try (CallableStatement procedureStatement = connection.prepareCall(procedureScript)) {
                    procedureStatement.execute();
                }
            } catch (Exception e) {
                // on failure stop execution and release the lock:
                ReentrantLock tmpMigrationLock = migrationLock;
                if (tmpMigrationLock.isHeldByCurrentThread()) {
                    tmpMigrationLock.unlock();
                }
                throw e;
            }
        } else {
            LOGGER.warn("Migration stored procedure is not recreated");
        }
        return true;
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        int deadlockAttempts = 1;
        while (true) {
            try {
                return migrateNextInternal(connection);
            } catch (Exception e) {
                String eMessage = e.getMessage();
                // Matching is by message text, so only errors that report a deadlock are retried;
                // any other exception falls through to release the lock and rethrow.
                if (eMessage != null
                        && eMessage.contains("Deadlock found when trying to get lock")) {
                    LOGGER.debug("Deadlock detected, deadlockAttempts={}", deadlockAttempts, e);
                    // With a maximum of 3, failures on attempts 1 and 2 are retried and the third
                    // is rethrown. minId has not moved, so each retry covers the same range.
                    if (deadlockAttempts < configuration.getMetricHierarchyMigrationMaxAttemptsOnDeadlock()) {
                        deadlockAttempts++;
                        continue;
                    }
                }
                // rethrow, interrupt migration and release the lock:
                ReentrantLock tmpMigrationLock = migrationLock;
                if (tmpMigrationLock.isHeldByCurrentThread()) {
                    tmpMigrationLock.unlock();
                }
                throw e;
            }
        }
    }

    /**
     * Runs one batch starting at minId and returns the processed count, or 0 when the procedure
     * signals that no ids remain.
     */
    private int migrateNextInternal(Connection connection) throws SQLException {
        int fetchSize = configuration.getMetricHierarchyMigrationBatchSize();
        LOGGER.info("Executing next iteration, fetchSize={}, minId={}", fetchSize, minId);
        int processed = 0;
        try (CallableStatement procedureStatement = connection.prepareCall(CALL_PROCEDURE)) {
            procedureStatement.setInt(1, fetchSize);
            procedureStatement.setInt(2, minId);
            procedureStatement.registerOutParameter(3, Types.INTEGER);
            procedureStatement.registerOutParameter(4, Types.INTEGER);
            procedureStatement.execute();
            // INTEGER values:
            processed = procedureStatement.getInt(4);
            totalProcessed += processed;
            int maxId = procedureStatement.getInt(3);
            // continue or return zero:
            if (procedureStatement.wasNull()) {
                LOGGER.info("Fetched maxId=NULL, processed={}, totalProcessed={}, all data fetched", processed, totalProcessed);
                return 0;
            }
            // Stops at Integer.MAX_VALUE because maxId + 1 would overflow to Integer.MIN_VALUE and
            // start the scan over.
            if (maxId == Integer.MAX_VALUE) {
                LOGGER.info("Fetched maxId={}, processed={}, totalProcessed={}, maximal value reached", maxId, processed,
                        totalProcessed);
                return 0;
            }
            LOGGER.info("Fetched maxId={}, processed={}, totalProcessed={}", maxId, processed, totalProcessed);
            // The next batch starts after the last id seen; for example, a maxId of 5000 gives a
            // minId of 5001.
            minId = maxId + 1;
        }
        // processed can be 0 even when maxId was not NULL, and that 0 is returned as is.
        return processed;
    }

    @Override
    public void cleanup(Connection connection) throws Exception {
        // Drops the procedure and records the finished flag. The finally block releases the lock
        // even if either step throws.
        try {
            // make sure to drop the procedure
            LOGGER.info("Cleaning up migration");
            try (CallableStatement dropProcedureStatement = connection.prepareCall(DROP_PROCEDURE)) {
                dropProcedureStatement.execute();
            }
            metricQueryAdminService
                    .setConfigurationItem(true, "appdynamics.metric.query.hierarchy.migration.finished",
                            Boolean.TRUE.toString()).get();
            LOGGER.info("Migration finished");
        } finally {
            ReentrantLock tmpMigrationLock = migrationLock;
            if (tmpMigrationLock.isHeldByCurrentThread()) {
                tmpMigrationLock.unlock();
            }
        }
    }

    /**
     * The sum of processed rows over all batches of this instance, reset only when prepare
     * recreates the procedure.
     */
    public int getTotalProcessed() {
        return this.totalProcessed;
    }

    /**
     * Replaces the migration lock with a fresh one, discarding any current holder.
     */
    public static void releaseMigrationLock() {
        // isRunning then reports false until the next prepare takes the new lock.
        migrationLock = new ReentrantLock();
    }


    public static boolean isRunning() {
        // True while any thread holds the lock, that is, from a successful prepare until cleanup
        // or a failure path releases it.
        return migrationLock.isLocked();
    }
}
