/*
 * Runs background data migrations through Flyway on a separate thread. start() replaces any
 * current task with a new one on a fresh thread. That task waits for a configured delay, then
 * builds a Flyway instance whose only resolver finds IncrementalJdbcMigration classes, and runs
 * migrate(). The runner provides the enabled status from a controller flag, and the task provides
 * the shutdown status. Both are handed to each migration executor so batches can pause or stop.
 * stop() and the ending task share the current-task field under the runner's monitor.
 */
package com.appdynamics.controller.migration;

import com.appdynamics.platform.ControllerDataSource;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.logging.LogFactory;
import org.flywaydb.core.api.resolver.MigrationResolver;
import org.flywaydb.core.internal.util.logging.slf4j.Slf4jLogCreator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackgroundDataMigrationRunner implements IncrementalJdbcMigrationExecutor.EnabledStatusProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackgroundDataMigrationRunner.class);

    private static final String CONTROLLER_SCHEMA = "controller";

    private static final String MIGRATION_HISTORY_TABLE = "migration_history";

    private static final String PACKAGE_LOCATION = "classpath:com.appdynamics.controller.migration.background";

    /**
     * Static counter used only to number thread names; it is shared by every runner instance.
     */
    private static int runCount = 0;

    private final DataSource dataSource;

    /**
     * The task currently running, guarded by the runner's monitor. It is cleared by stop() or by
     * the task itself when run() ends.
     */
    private BackgroundDataMigrationTask backgroundDataMigrationTask = null;

    @Inject
    public BackgroundDataMigrationRunner(@ControllerDataSource DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public boolean isEnabled() {
        return ControllerFlags.getInstance().isBackgroundDataMigrationEnabled();
    }

    /**
     * A second start() only signals the previous task through stop(); it does not wait for the old
     * thread to end before starting the new one.
     */
    public synchronized void start() {
        if (backgroundDataMigrationTask != null) {
            stop();
        }
        backgroundDataMigrationTask = new BackgroundDataMigrationTask();
        // Threads are named from the counter, e.g. "BackgroundDataMigrationRunner-0", then "-1" on
        // the next start.
        Thread thread = new Thread(backgroundDataMigrationTask, getClass().getSimpleName() + "-" + runCount++);
        thread.start();
    }

    public synchronized void stop() {
        if (backgroundDataMigrationTask != null) {
            backgroundDataMigrationTask.shutdown();
            backgroundDataMigrationTask = null;
        }
    }

    public class BackgroundDataMigrationTask implements Runnable, IncrementalJdbcMigrationExecutor.ShutdownStatusProvider {

        /**
         * Volatile, so the migration thread sees a shutdown set from the thread that called
         * stop().
         */
        private volatile boolean shutdown = false;

        /**
         * The flag is set before notifyAll, so a waiter that wakes re-checks it and leaves.
         * Notifying this task's monitor also wakes an executor waiting in waitWhileNotEnabled,
         * which waits on this object.
         */
        public void shutdown() {
            shutdown = true;
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public final boolean isShutdown() {
            return shutdown;
        }

        /**
         * Uses nanoTime for a monotonic clock. The strict now < waitEnd check keeps the wait
         * argument positive, because wait(0) would block with no timeout. Interrupts and spurious
         * wakeups just loop; e.g. a delay of 60000 ms keeps waiting until 60000 ms have passed or
         * shutdown is set.
         */
        private void waitForStartDelay() {
            final long waitDuration = ControllerFlags.getInstance().getBackgroundDataMigrationStartDelayInMillis();
            long waitEnd = TimeUnit.NANOSECONDS.toMillis(System.nanoTime()) + waitDuration;

            long now;
            while (!shutdown && ((now = TimeUnit.NANOSECONDS.toMillis(System.nanoTime())) < waitEnd)) {
                try {
                    synchronized (this) {
                        BackgroundDataMigrationTask.this.wait(waitEnd - now);
                    }
                } catch (InterruptedException e) {
                    // continue, outer loop re-checks shutdown and the end of the delay
                }
            }
        }

        public Flyway buildFlywayForBackgroundDataMigrations() {
            // Sets Flyway's log creator for the whole process, not just for this instance.
            LogFactory.setLogCreator(new Slf4jLogCreator());

            final Flyway flyway = new Flyway();

            flyway.setDataSource(BackgroundDataMigrationRunner.this.dataSource);
            flyway.setSchemas(new String[]{CONTROLLER_SCHEMA});

            flyway.setInstalledBy(getClass().getSimpleName());
            flyway.setTable(MIGRATION_HISTORY_TABLE);
            flyway.setLocations(new String[]{PACKAGE_LOCATION});

            // Defensive flyway options
            flyway.setCleanDisabled(true);
            flyway.setBaselineOnMigrate(false);
            flyway.setValidateOnMigrate(false);
            // Out-of-order allows a migration with a lower version, added after higher ones were
            // applied, to still run.
            flyway.setOutOfOrder(true);
            flyway.setIgnoreMissingMigrations(true);
            flyway.setIgnoreFutureMigrations(true);
            // Default resolvers are skipped, so only the resolver below supplies migrations from
            // the package location.
            flyway.setSkipDefaultResolvers(true);


            // Passes the runner as the enabled source and this task as the shutdown source into
            // every executor the resolver creates.
            flyway.setResolvers(new MigrationResolver[]{new IncrementalJdbcMigrationResolver(BackgroundDataMigrationRunner.this, this)});

            return flyway;
        }

        @Override
        public void run() {
            final String taskName = Thread.currentThread().getName();

            // Throwable is caught so any failure is logged and the thread ends without propagating
            // the error.
            try {
                waitForStartDelay();
                if (!isShutdown()) {

                    Flyway flyway = buildFlywayForBackgroundDataMigrations();

                    LOGGER.info("Begin " + taskName);
                    long begin = System.nanoTime();

                    flyway.migrate();

                    long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - begin);
                    LOGGER.info("End " + taskName + " in " + durationMs + "ms");
                }
            } catch (Throwable th) {
                LOGGER.warn(taskName + " aborted", th);
            } finally {
                // The field is cleared only if it still points to this task, so a newer task set
                // by a later start() is kept.
                synchronized (BackgroundDataMigrationRunner.this) {
                    if (this == backgroundDataMigrationTask) {
                        backgroundDataMigrationTask = null;
                    }
                }
            }
        }

    }
}
