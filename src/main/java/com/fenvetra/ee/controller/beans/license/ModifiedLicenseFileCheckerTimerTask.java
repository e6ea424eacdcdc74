/*
 * Runs ModifiedLicenseFileChecker 15 seconds after init and then every 30 seconds, each run marked
 * as timer-originated through RequestOrigin.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.platform.RequestOrigin;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;

import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the license file every {@link ModifiedLicenseFileCheckerTimerTask#LICENSE_CHECK_PERIOD_MS} to check to see if it has
 * been modified
 */
public class ModifiedLicenseFileCheckerTimerTask extends ANoTxnScheduleTimerTask {

    private static final Logger log = LoggerFactory.getLogger(ModifiedLicenseFileCheckerTimerTask.class);

    private static final long LICENSE_CHECK_PERIOD_MS = TimeUnit.SECONDS.toMillis(30);

    private static final long LICENSE_CHECK_INITIAL_DELAY_MS = TimeUnit.SECONDS.toMillis(15);

    private final ModifiedLicenseFileChecker modifiedLicenseFileChecker;

    @Inject
    public ModifiedLicenseFileCheckerTimerTask(ModifiedLicenseFileChecker modifiedLicenseFileChecker) {
        this.modifiedLicenseFileChecker = modifiedLicenseFileChecker;
    }

    @Override
    protected void doInit() {
        // Passes the delay then the period, 15 000 ms and 30 000 ms.
        createTimer(LICENSE_CHECK_INITIAL_DELAY_MS, LICENSE_CHECK_PERIOD_MS, null);
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, LoginException {
        // Only sets the request origin; the checker itself switches to the system security
        // context.
        RequestOrigin.runAsTimer(() -> {
            // Since the checker returns early when the timestamp is unchanged, most ticks only
            // compare two longs.
            modifiedLicenseFileChecker.readLicenseFile();
            return null;
        });
    }

}
