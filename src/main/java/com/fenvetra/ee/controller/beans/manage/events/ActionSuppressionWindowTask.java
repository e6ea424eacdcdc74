/*
 * Singleton timer task that removes stale snoozes once a minute. doInit schedules a repeating
 * timer, and each tick calls doProcess, which delegates to the suppression window service.
 */
package com.fenvetra.ee.controller.beans.manage.events;

import com.appdynamics.alerting.logging.EntityContextLoggerFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.ejb.Timer;

import org.slf4j.Logger;

@Singleton
public class ActionSuppressionWindowTask extends ANoTxnScheduleTimerTask {

    private static Logger logger = EntityContextLoggerFactory.getLogger("com.appdynamics.SNOOZE.PROCESSING");

    @Inject
    private ActionSuppressionWindowService actionSuppressWindowService;

    @Override
    protected void doInit() {
        logger.debug("creating TIMER for Policy processor");
        try {
            // Integer division truncates to whole minutes. At 125,000 ms, mins is 2, so the start
            // is 4 × 60,000 + 40,000 = 280,000 ms: 40 seconds past the second full minute ahead.
            long mins = ClockUtils.getCurrentTime() / (60 * 1000);
            Date startDate = new Date(((mins + 2) * (60 * 1000)) + 40000);
            logger.info("START TIME for timer service(Snoozes) will be: {}", startDate);
            createTimer(startDate, TimeUnit.MINUTES.toMillis(1), null);
        } catch (Exception ex) {
            logger.error("Error creating ONE MINUTE TIMER", ex);
        }
    }


    @Override
    protected void doProcess(Timer timer) {
        try {
            actionSuppressWindowService.removeStaleSnoozes();
        } catch (ServerException ex) {
            logger.error("severe error occurred when removing stale snoozes", ex);
        }
    }
}
