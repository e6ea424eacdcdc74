/*
 * Sets up a recurring container timer that runs the controller-MDS consistency check and logs its
 * result. doInit computes the first run time and the period, and the interval setting is read only
 * at that point. doProcess is called on each tick, rereads the enabled flag and, if it is set,
 * hands the check to the controller manager.
 */
package com.fenvetra.ee.controller.beans.mds;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Schedules data consistency timer task.</p>
 */
@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class ControllerMdsDataConsistencyCheckerTaskBean extends AScheduleTimerTask
{
    private static Logger logger = LoggerFactory.getLogger(ControllerMdsDataConsistencyCheckerTaskBean.class.getName());

    IControllerManagerInternal controllerManager = ContextImpl.getInstance().getGlobalBeanInstance(IControllerManagerInternal.class);
    IConfigurationManagerInternal configurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class);

    @Override
    protected void doInit() {

        try {

            // Whole minutes since the epoch, truncated: at 12:34:45 this counts up to 12:34, so
            // adding the 10-minute delay gives a start of 12:44:00, between nine and ten minutes
            // ahead.
            long mins = ClockUtils.getCurrentTime() / TimeUnit.MINUTES.toMillis(1);
            int delayInMinutes = 10;

            Date startDate = new Date((mins + delayInMinutes) * TimeUnit.MINUTES.toMillis(1));
            // Interval in minutes, converted to milliseconds below; a value of 15 gives a period
            // of 900000 ms.
            long checkInterval = configurationManager.getControllerMdsDataConsistencyCheckInterval();

            // first run on a whole minute after the delay, then every checkInterval minutes
            createTimer(startDate, checkInterval * TimeUnit.MINUTES.toMillis(1), null);

            logger.info("ID000352 Created controller-mds data consistency check timer. The start time will be: " + startDate);

        } catch (Throwable t) {
            // Any Throwable is logged and swallowed, so initialization continues without a timer
            // and no check will run.
            logger.error("ID000352 Error creating controller-mds data consistency check timer.", t);
        }
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException, IOException
    {
        // Read on every tick, so changing this setting takes effect at the next run without
        // recreating the timer; when it is off the tick does nothing.
        boolean isEnabled = configurationManager.isControllerMdsDataConsistencyCheckerEnabled();

        if (isEnabled) {

            logger.info("ID000352 Started checking controller-mds data consistency");

            boolean isConsistent = controllerManager.checkControllerMdsDataConsistency();

            logger.info("ID000352 Finished checking controller-mds data consistency. The result is: {}", isConsistent);
        }
    }
}
