/*
 * Schedules a repeating container timer that asks the injected IncidentManager to purge incidents.
 * doInit creates the timer through createTimer, and each expiry is handled by doProcess, which
 * makes a single purgeIncidents call.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;

@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class IncidentPurgeTimerTaskBean extends ANoTxnScheduleTimerTask {
    private static final Logger logger = EntityContextLoggerFactory.getLogger("com.appdynamics.INCIDENTS.WRITE");

    @Inject
    private IncidentManager incidentManager;

    @Override
    protected void doInit() {
        // Set to 3,600,000 ms, which is one hour. The first delay works out to 1,800,000 − 900,000
        // = 900,000 ms, so the first purge runs 15 minutes after setup.
        int pollingPeriod = 1000 * 3600;
        logger.info("Setting up Incident Purger Timer Task with " + pollingPeriod);
        // first run at half the period minus 15 minutes, then hourly
        createTimer(pollingPeriod / 2 - (15 * 60 * 1000), pollingPeriod, null);
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException {
        // Any exception from the purge propagates out of doProcess to its caller.
        incidentManager.purgeIncidents();
    }
}
