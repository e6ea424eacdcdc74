/*
 * Once an hour, first 125 seconds after init, asks the license usage manager to persist hourly
 * analytics usage inside a REQUIRED transaction, under the timer request origin.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.model.ILicenseUsageManagerInternal;

import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timer task to sync max used and currently used analytics license usage to the database within a transaction
 */
public class PersistAnalyticsLicenseUsageTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger log = LoggerFactory.getLogger(PersistAnalyticsLicenseUsageTimerTask.class);

    /**
     * 125 s gives a first run at 125 000 ms.
     */
    private static final long TIMER_DELAY_MS = TimeUnit.SECONDS.toMillis(125);
    /**
     * One hour gives a period of 3 600 000 ms.
     */
    private static final long SYNC_PERIOD_MS = TimeUnit.HOURS.toMillis(1);

    private IPersistenceManager persistenceManager;
    private ILicenseUsageManagerInternal licenseUsageManagerBean;

    @Inject
    public PersistAnalyticsLicenseUsageTimerTask(IPersistenceManager persistenceManager,
                                                 ILicenseUsageManagerInternal licenseUsageManagerBean) {
        this.persistenceManager = persistenceManager;
        this.licenseUsageManagerBean = licenseUsageManagerBean;
    }

    @Override
    protected void doInit() {
        createTimer(TIMER_DELAY_MS, SYNC_PERIOD_MS, null);

        log.info("Started timer to persist analytics license usage");
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException {
        RequestOrigin.runAsTimer(() -> {
            // REQUIRED joins a running transaction or starts a new one, so the persist commits or
            // rolls back as a unit; the log line runs only if persisting did not throw.
            persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
                licenseUsageManagerBean.persistHourlyAnalyticsUsage();
                log.info("Persisted analytics license usage");

                return null;
            });

            // Both lambdas return null only to fit value-returning callbacks.
            return null;
        });
    }

}
