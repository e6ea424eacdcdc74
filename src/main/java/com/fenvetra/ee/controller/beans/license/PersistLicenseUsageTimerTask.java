/*
 * Every five minutes, first 20 seconds after init, takes the in-memory license usage of all
 * accounts from LicenseUsageService and gives it to the usage manager to persist. Both steps run
 * inside one REQUIRED transaction under the timer request origin.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.model.ILicenseUsageManagerInternal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;
import javax.ejb.TransactionAttributeType;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timer task to sync max used and currently used license usage to the database every {@link #SYNC_PERIOD_MS}
 */
public class PersistLicenseUsageTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger log = LoggerFactory.getLogger(PersistLicenseUsageTimerTask.class);
    /**
     * Public and non-final, but SYNC_PERIOD_MS is computed from it once during class
     * initialization, so changing it afterwards does not change the schedule.
     */
    public static long SYNC_PERIOD_MIN = 5;

    private static final long TIMER_DELAY_MS = TimeUnit.SECONDS.toMillis(20);
    /**
     * 5 minutes gives 300 000 ms; the first run is at 20 000 ms.
     */
    private static final long SYNC_PERIOD_MS = TimeUnit.MINUTES.toMillis(SYNC_PERIOD_MIN);

    private IPersistenceManager persistenceManager;
    private ILicenseUsageManagerInternal licenseUsageManagerBean;
    private LicenseUsageService licenseUsageService;

    @Inject
    public PersistLicenseUsageTimerTask(IPersistenceManager persistenceManager,
                                        ILicenseUsageManagerInternal licenseUsageManagerBean,
                                        LicenseUsageService licenseUsageService) {
        this.persistenceManager = persistenceManager;
        this.licenseUsageManagerBean = licenseUsageManagerBean;
        this.licenseUsageService = licenseUsageService;
    }

    @Override
    protected void doInit() {
        createTimer(TIMER_DELAY_MS, SYNC_PERIOD_MS, null);

        log.info("Started timer to persist license usage");
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, LoginException {
        RequestOrigin.runAsTimer(() -> {
            persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
                // Usage is grouped per account, each with a list of entries, and is read inside
                // the same callback that persists it.
                Map<Account, List<LicenseUsage>> licenseUsage = licenseUsageService.getInMemoryLicenseUsageForAllAccounts();
                licenseUsageManagerBean.persistUsage(licenseUsage);

                // Reached only if persistUsage returned without throwing.
                log.info("Persisted license usage");

                return null;
            });

            return null;
        });
    }

}
