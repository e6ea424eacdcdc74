/*
 * Flyway executor that runs one IncrementalJdbcMigration in batches on the given connection.
 * execute() checks for shutdown, calls prepare, and commits. Then it loops: wait while disabled,
 * check shutdown, migrateNext, commit, stopping when the count is zero or negative, and finally
 * calls cleanup. A null shutdown provider means never shut down, and a null enabled provider means
 * always enabled. Any exception, including the one used for shutdown, is rethrown as a
 * FlywayException.
 */
package com.appdynamics.controller.migration;

import java.sql.Connection;
import java.util.concurrent.TimeUnit;

import org.flywaydb.core.api.FlywayException;
import org.flywaydb.core.api.logging.Log;
import org.flywaydb.core.api.logging.LogFactory;
import org.flywaydb.core.api.resolver.MigrationExecutor;

public class IncrementalJdbcMigrationExecutor implements MigrationExecutor {

    private static final Log LOGGER = LogFactory.getLog(IncrementalJdbcMigrationExecutor.class);
    /**
     * 15 minutes is 900000 ms, which the wait log message shows as 900s.
     */
    private static final long ENABLED_FLAG_POLLING_PERIOD_IN_MS = TimeUnit.MINUTES.toMillis(15);

    private final EnabledStatusProvider enabledStatusProvider;
    private final ShutdownStatusProvider shutdownStatusProvider;
    private final IncrementalJdbcMigration incrementalJdbcMigration;

    IncrementalJdbcMigrationExecutor(EnabledStatusProvider enabledStatusProvider, ShutdownStatusProvider shutdownStatusProvider, IncrementalJdbcMigration incrementalJdbcMigration) {
        this.enabledStatusProvider = enabledStatusProvider;
        this.shutdownStatusProvider = shutdownStatusProvider;
        this.incrementalJdbcMigration = incrementalJdbcMigration;
    }

    private boolean isShutdown() {
        return (shutdownStatusProvider != null) && shutdownStatusProvider.isShutdown();
    }

    private void waitWhileNotEnabled() {
        while (!isShutdown() &&
                (enabledStatusProvider != null) && !enabledStatusProvider.isEnabled()) {
            LOGGER.info("Migration processing disabled. Will check again in " +
                    TimeUnit.MILLISECONDS.toSeconds(ENABLED_FLAG_POLLING_PERIOD_IN_MS)  + "s");
            try {
                // Waiting on the shutdown provider lets its notifyAll end the wait early. Without
                // a provider, a fresh object that nothing can notify is used, so the full period
                // always passes.
                Object mutex = (shutdownStatusProvider != null) ? shutdownStatusProvider : new Object();
                synchronized (mutex) {
                    mutex.wait(ENABLED_FLAG_POLLING_PERIOD_IN_MS);
                }
            } catch (InterruptedException e) {
                // continue, outer loop will check shutdown and enabled
            }
        }
    }

    /**
     * Shutdown is reported as an InterruptedException, which execute() catches and wraps like any
     * other failure.
     */
    private void throwInterruptedExceptionIfShutdown(String taskName, String migrationName) throws InterruptedException {
        if (isShutdown()) {
            throw new InterruptedException("The " + taskName + " was shutdown before processing " + migrationName);
        }
    }

    @Override
    public boolean executeInTransaction() {
        return true;
    }

    /**
     *
     * @param conn    The connection to use to perform the operation.
     * @throws FlywayException when the migration failed.
     */
    @Override
    public final void execute(Connection conn) {
        // Used only in the shutdown message, e.g. "BackgroundDataMigrationTask" when the
        // background runner's task is the provider.
        final String taskName = (shutdownStatusProvider != null) ?
                shutdownStatusProvider.getClass().getSimpleName() : "IncrementalJdbcMigrationTask";
        final String migrationName = incrementalJdbcMigration.getClass().getSimpleName();
        try {
            throwInterruptedExceptionIfShutdown(taskName, migrationName);
            // When prepare returns false, no batches, cleanup or logging happen, and execute
            // returns normally.
            if (incrementalJdbcMigration.prepare(conn)) {

                // Commits prepare's work before the first batch, so it persists even if a batch
                // fails later.
                conn.commit();
                LOGGER.info("Begin " + migrationName);
                long begin = System.nanoTime();
                int count;
                do {
                    waitWhileNotEnabled();
                    throwInterruptedExceptionIfShutdown(taskName, migrationName);
                    long batchBegin = System.nanoTime();
                    count = incrementalJdbcMigration.migrateNext(conn);
                    // Each batch is committed on its own, so finished batches persist if a later
                    // batch fails or a shutdown stops the loop.
                    conn.commit();
                    long batchDurationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - batchBegin);
                    LOGGER.info(migrationName + " processed " + count + " in " + batchDurationMs + "ms");
                } while (0 < count);

                // commit + close anything needed to free up pool connections
                incrementalJdbcMigration.cleanup(conn);

                long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - begin);
                LOGGER.info("End " + migrationName + " in " + durationMs + "ms");
            }
        } catch (Exception ex) {
            throw new FlywayException("Migration failed !", ex);
        }
    }

    public interface EnabledStatusProvider {
        boolean isEnabled();
    }

    public interface ShutdownStatusProvider {
        boolean isShutdown();
    }

}
