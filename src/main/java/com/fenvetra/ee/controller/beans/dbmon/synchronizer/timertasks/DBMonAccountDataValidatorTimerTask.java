/*
 * Schedules a repeating background timer that asks the DB-monitoring service synchronizer to
 * validate its data. doInit registers the timer with no initial delay and a 10-minute period. Each
 * tick runs doProcess, which logs a failure as a warning and rethrows it to the base timer task.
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
 * Class to run DB monitoring data validation periodically in background
 *
 */
public class DBMonAccountDataValidatorTimerTask extends ANoTxnScheduleTimerTask {
    /**
     * The logger is built with a 6-minute window in milliseconds and the two synchronizer markers,
     * and the warning below uses the first marker.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(DBMonAccountDataValidatorTimerTask.class.getName(), 1,
            TimeUnit.MINUTES.toMillis(6), new Marker[]{Markers.DB_MONITOR_SERVICE_SYNCHRONIZER,
            Markers.DB_MONITOR_SERVICE_SYNCHRONIZER_HANDLE_EXCEPTION});

    /* Validate every 10 minutes
     */
    private static final long VALIDATE_FREQUENCY_MINUTES = TimeUnit.MINUTES.toMillis(10);

    private final DBMonServiceSynchronizer dbMonServiceSynchronizer;

    @Inject
    public DBMonAccountDataValidatorTimerTask(DBMonServiceSynchronizer dbMonServiceSynchronizer) {
        this.dbMonServiceSynchronizer = dbMonServiceSynchronizer;
    }

    @Override
    protected void doInit() {
        // With an initial delay of 0 ms the first validation runs right after init, then every
        // 600,000 ms; the third argument is null.
        createTimer(0, VALIDATE_FREQUENCY_MINUTES, null);
    }

    @Override
    protected void doProcess(final Timer timer) throws ServerException, IllegalStateException, LoginException {
        try {
            dbMonServiceSynchronizer.validate();
        } catch (Exception e) {
            LOGGER.warn(Markers.DB_MONITOR_SERVICE_SYNCHRONIZER, "Synchronizer failed to validate", e);
            // Rethrowing lets the base class see the failure. Java's precise rethrow allows catch
            // (Exception) then throw e here because e can only be one of the declared checked
            // exceptions or an unchecked one.
            throw e;
        }
    }
}
