/*
 * Schedules a repeating background timer that runs the DB-monitoring service synchronizer's
 * syncup. doInit delays the first run by 15 minutes and then repeats every 15 seconds. Each tick
 * runs doProcess, which logs a failure as a warning and rethrows it to the base timer task.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer.timertasks;

import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.DBMonServiceSynchronizer;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Class to run DB monitoring sync up automatically in background
 *
 */
public class DBMonAccountSynchronizerTimerTask extends ANoTxnScheduleTimerTask {
    /**
     * The logger is built with a 6-minute window in milliseconds and the two synchronizer markers,
     * and the warning below uses the first marker.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(DBMonAccountSynchronizerTimerTask.class.getName(), 1,
            TimeUnit.MINUTES.toMillis(6), new Marker[]{Markers.DB_MONITOR_SERVICE_SYNCHRONIZER,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION});

    /**
     * Initial delay for the synchronizer after server starts up (15 min).
     */
    private static final long INTITAL_DURATION = TimeUnit.MINUTES.toMillis(15);

    /* Sync up every 15 seconds
     */
    private static final long SYNCUP_FREQUENCY_SECONDS = TimeUnit.SECONDS.toMillis(15);

    private final DBMonServiceSynchronizer dbMonServiceSynchronizer;

    @Inject
    public DBMonAccountSynchronizerTimerTask(DBMonServiceSynchronizer dbMonServiceSynchronizer) {
        this.dbMonServiceSynchronizer = dbMonServiceSynchronizer;
    }

    @Override
    protected void doInit() {
        // The first syncup runs 900,000 ms after init, then every 15,000 ms; both constants hold
        // milliseconds whatever their names say.
        createTimer(INTITAL_DURATION, SYNCUP_FREQUENCY_SECONDS, null);
    }

    @Override
    protected void doProcess(final Timer timer) throws ServerException, IllegalStateException, LoginException {
        try {
            dbMonServiceSynchronizer.syncup();
        } catch (Exception e) {
            LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, "Failed to do syncup", e);
            // Rethrowing hands the failure to the base class, and precise rethrow keeps the throws
            // clause limited to the declared exceptions.
            throw e;
        }
    }
}
