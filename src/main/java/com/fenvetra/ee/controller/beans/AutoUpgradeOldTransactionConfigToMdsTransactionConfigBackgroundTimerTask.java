/*
 * Background job, run through a system-task base class on one timer, that moves every account's
 * applications to MDS transaction config. doInit reads the initial delay and interval in minutes
 * from controller flags. Each run returns at once if the feature flag is off or the last full pass
 * found nothing left to migrate. Otherwise migrateAllApplications goes through every account from
 * the metadata cache: it turns on the config for new apps where it is off, then turns it on for
 * each active application that lacks it. Failures are logged through the repetitive logger and
 * skipped, so one account or app does not stop the rest. The volatile completion flag is set at
 * the end of each pass and is cleared only by resetAllMigrationsCompleted.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoUpgradeOldTransactionConfigToMdsTransactionConfigBackgroundTimerTask extends ANoTxnScheduleSystemTaskTimer {
    private static final Logger log = LoggerFactory.getLogger(AutoUpgradeOldTransactionConfigToMdsTransactionConfigBackgroundTimerTask.class);
    private static final String TIMER_TASK_NAME = AutoUpgradeOldTransactionConfigToMdsTransactionConfigBackgroundTimerTask.class.getSimpleName();
    private final Logger repetitiveLogger;

    private final IAccountManagerInternal accountManager;
    private final IApplicationManagerInternal applicationManager;

    private final IMetadataCache metadataCache;
    private final ControllerFlags.DTO controllerFlags;
    private final MdsFlags mdsFlags;

    /**
     * Volatile so that a reset made on another thread is seen by the next timer run.
     */
    private volatile boolean allMigrationsCompleted = false;

    @Inject
    public AutoUpgradeOldTransactionConfigToMdsTransactionConfigBackgroundTimerTask(
            @ApmRepetitiveLogger(ApmMarker.AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2) Logger repetitiveLogger,
            IAccountManagerInternal accountManager,
            IApplicationManagerInternal applicationManager,
            IMetadataCache metadataCache,
            MdsFlags mdsFlags,
            ControllerFlags.DTO controllerFlags) {

        this.accountManager = accountManager;
        this.applicationManager = applicationManager;
        this.metadataCache = metadataCache;
        this.mdsFlags = mdsFlags;
        this.controllerFlags = controllerFlags;
        this.repetitiveLogger = repetitiveLogger;
    }

    @Override
    protected void doInit() {
        long initialDelayInMinutes = controllerFlags.getAutoMigrationToTransactionConfigV2InitialDelayInMinutes();
        // Converts minutes to milliseconds, for example 5 minutes to 300,000 ms.
        long initialDelayInMillis = TimeUnit.MINUTES.toMillis(initialDelayInMinutes);
        long intervalInMinutes = controllerFlags.getAutoMigrationToTransactionConfigV2IntervalInMinutes();
        long intervalInMillis = TimeUnit.MINUTES.toMillis(intervalInMinutes);

        log.debug("Creating timer task for {} auto-migrate all applications to use Transaction Config 2.0.",
                TIMER_TASK_NAME);

        log.debug("{} will fire every {} minute(s) after initial delay of {} minute(s)",
                TIMER_TASK_NAME, intervalInMinutes, initialDelayInMinutes);

        createTimer(initialDelayInMillis,
                intervalInMillis,
                null);
    }

    @Override
    protected void doSystemProcess(Timer timer) {
        // Read on every run, so switching the flag off stops passes without removing the timer.
        if (!controllerFlags.isAutoMigrationToTransactionConfigV2Enabled()) {
            log.trace(TIMER_TASK_NAME + " is not enabled.");
            return;
        }

        // Once a pass finds nothing to migrate, later runs skip the account scan until
        // resetAllMigrationsCompleted is called.
        if (isAllMigrationsCompleted()) {
            log.trace(TIMER_TASK_NAME + " exits early - All applications have been migrated to Tx Config 2.0.");
            return;
        }

        log.trace(TIMER_TASK_NAME + " started.");

        migrateAllApplications();

        log.trace(TIMER_TASK_NAME + " ended.");
    }

    @VisibleForTesting
    void migrateAllApplications() {
        // An empty set of accounts leaves foundApplicationToMigrate false, so the pass ends marked
        // complete.
        Set<Long> accountIds = metadataCache.getAllAccountIds();
        // Set for any app that still needs migrating, even when enabling it then fails, so failed
        // apps keep later runs going.
        boolean foundApplicationToMigrate = false;
        for (Long accountId : accountIds) {
            Collection<Long> applicationIds;
            try {
                boolean mdsTransactionConfigEnabledForNewApps = mdsFlags.isMdsTransactionConfigEnabledForNewApps(accountId);
                if (!mdsTransactionConfigEnabledForNewApps) {
                    try {
                        // After this succeeds the loop falls through and still migrates this
                        // account's existing applications.
                        accountManager.enableMdsTransactionConfigForNewApps(accountId);
                        log.trace("{}: Tx Config 2.0 for new applications is turned ON. - Skipping auto-migration " +
                                        "of applications for AccountId: {}"
                                , TIMER_TASK_NAME, accountId);
                    } catch (ServerException serverException) {
                        repetitiveLogger.error(ApmMarker.AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2.getMarker(),
                                TIMER_TASK_NAME + " - Failed to enable Tx-Config 2.0 for new applications" +
                                        " for AccountId: " + accountId, serverException);
                        // Skips this account's applications, so they do not count toward
                        // foundApplicationToMigrate for this pass.
                        continue;
                    }
                }

                applicationIds = applicationManager.getAllActiveApplicationIdsForAccount(accountId);
            } catch (RuntimeException ex) {
                repetitiveLogger.error(ApmMarker.AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2.getMarker(),
                        TIMER_TASK_NAME + " - Unexpected failure during auto-migration of applications to Tx-Config 2.0 for AccountId: " + accountId, ex);

                continue;
            }

            for (Long applicationId : applicationIds) {
                try {
                    boolean mdsTransactionConfigEnabledForApp = mdsFlags.isMdsTransactionConfigEnabledForApp(applicationId);
                    if (mdsTransactionConfigEnabledForApp) {
                        log.trace("{}: Tx Config 2.0 for AppId: {} is already ON - Skipping auto-migration."
                                , TIMER_TASK_NAME, applicationId);
                        continue;
                    }
                    // Marked before the attempt, so an app that fails to migrate keeps the next
                    // run from stopping early.
                    foundApplicationToMigrate = true;

                    try {
                        applicationManager.enableMdsTransactionConfigForApp(applicationId);
                        log.trace("{}: Successful auto-migration of Tx Config 2.0 for AppId: {} performed."
                                , TIMER_TASK_NAME, applicationId);
                    } catch (ServerException serverException) {
                        repetitiveLogger.error(ApmMarker.AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2.getMarker(),
                                TIMER_TASK_NAME + " - Failed to enable Tx-Config 2.0 for AppId: " + applicationId
                                , serverException);
                    }
                } catch (RuntimeException ex) {
                    repetitiveLogger.error(ApmMarker.AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2.getMarker(),
                            TIMER_TASK_NAME + " - Unexpected failure during auto-migration to Tx-Config 2.0 for AppId: " + applicationId, ex);
                }
            }
        }
        // Example: a pass in which every app is already on leaves the flag false, so this stores
        // true and the next run returns early.
        allMigrationsCompleted = !foundApplicationToMigrate;
    }

    public boolean isAllMigrationsCompleted() {
        return allMigrationsCompleted;
    }

    /**
     * Clearing the flag makes the next enabled run do a full pass again.
     */
    public void resetAllMigrationsCompleted() {
        this.allMigrationsCompleted = false;
    }
}
