/*
 * Entry point that keeps one AccountAuditor per account id in a Guava cache and combines its
 * results with LicenseCalculator into usage snapshots. getLicenseUsageSnapshot creates the
 * account's auditor on demand and passes it, with the latest all-account config total, to the
 * calculator. audit only revisits accounts whose auditor already exists, so an account is audited
 * only after it has been asked for a snapshot. audit also drops accounts that have vanished or
 * failed, and it publishes a new total in the volatile totalDBMonConfigurations field.
 */
package com.fenvetra.ee.controller.beans.dbmon.license;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.timertasks.DBMonAccountSynchronizerTimerTask;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Entry point for snapshots on the DB monitoring collector usage in an account
 *
 */
@Singleton
public class DBMonLicenseManager {
    /**
     * The logger is named after the synchronizer timer task class rather than this class; 20
     * minutes is passed as its window.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(DBMonAccountSynchronizerTimerTask.class
            .getName(), 1, TimeUnit.MINUTES.toMillis(20L), Markers.DBMON_SERVICE_OBTAIN_LICENSE_USAGE);
    private final LicenseCalculator calculator;
    private final IMetadataCache metadataCache;

    /**
     * No size or expiry is set, so an entry stays until audit invalidates it.
     */
    private final LoadingCache<Long, AccountAuditor> auditors = CacheBuilder.newBuilder()
            .build(new CacheLoader<Long, AccountAuditor>() {
                @Override
                public AccountAuditor load(Long accountId) throws Exception {
                    // Used by auditors.get inside audit; getAuditor supplies its own Callable that
                    // builds an instance the same way.
                    return GuiceEJBInjectorHolder.getInjector().getInstance(AccountAuditor.class);
                }
            });
    /**
     * Sum of config counts over all audited accounts from the last completed audit; 0 until audit
     * first runs.
     */
    private volatile int totalDBMonConfigurations;

    @Inject
    public DBMonLicenseManager(LicenseCalculator calculator, IMetadataCache metadataCache) {
        this.calculator = calculator;
        this.metadataCache = metadataCache;
    }

    /**
     * Snapshots the current collector/license consumption of an account given the number of db monitoring
     * configurations in an account
     */
    public LicenseUsageSnapshot getLicenseUsageSnapshot(long accountId) {
        // Before any audit, the auditor's map is empty and the total is 0, so every config is
        // charged one unit against the license check.
        return calculator.invoke(accountId, getAuditor(accountId), totalDBMonConfigurations);
    }

    /**
     * Audits the collector/license consumption of all accounts with a loaded auditor
     */
    public void audit() throws ServerException {
        int total = 0;
        for (long l : auditors.asMap().keySet()) {
            long accountId = l;
            try {
                // An account missing from the metadata cache loses its auditor and adds nothing to
                // the total.
                if (metadataCache.getAccountById(accountId) == null) {
                    auditors.invalidate(accountId);
                    continue;
                }
                // Example: two accounts reporting 3 and 5 configs give a total of 8.
                total += auditors.get(accountId).audit(accountId);
            } catch (Exception e) {
                // A failed account loses its auditor, which is recreated on its next snapshot
                // request; it contributes nothing to this round's total.
                auditors.invalidate(accountId);
                LOGGER.warn(Markers.DBMON_SERVICE_OBTAIN_LICENSE_USAGE, "Failed to audit license for accountId " + accountId, e);
            }
        }

        // Assigned only after the loop, so snapshots taken during an audit still see the previous
        // total.
        totalDBMonConfigurations = total;
    }

    private AccountAuditor getAuditor(final long accountId) {
        try {
            return auditors.get(accountId, new Callable<AccountAuditor>() {
                @Override
                public AccountAuditor call() throws Exception {
                    return GuiceEJBInjectorHolder.getInjector().getInstance(AccountAuditor.class);
                }
            });
        } catch (ExecutionException e) {
            LOGGER.warn(Markers.DBMON_SERVICE_OBTAIN_LICENSE_USAGE, "Failed to get auditor for accountId " + accountId, e);
            // The checked ExecutionException leaves this method wrapped as an unchecked exception.
            throw Throwables.propagate(e);
        }

    }

}
