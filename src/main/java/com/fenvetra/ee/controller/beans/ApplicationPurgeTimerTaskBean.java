/*
 * Purges applications on a schedule. doInit reads the interval in minutes from a system property,
 * defaulting to 1 when the property is unset or not an integer, and creates a timer that first
 * fires one minute after init. doSystemProcess, the hook this bean supplies to its base class,
 * calls purgeApplications between two fine-level log lines.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;

@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class ApplicationPurgeTimerTaskBean extends ANoTxnScheduleSystemTaskTimer
{
    private static final Logger logger = Logger.getLogger(ApplicationPurgeTimerTaskBean.class.getName());

    public static final String APPLICATION_PURGE_FREQUENCY_PROPERTY = "appdynamics.controller.application.purge.frequency.minutes";

    @EJB
    private IApplicationManagerInternal applicationManager;

    @Override
    protected void doInit()
    {
        int frequencyInMinutes;
        try
        {
            // "1" is used only when the property is unset; text that does not parse falls to the
            // catch.
            frequencyInMinutes = Integer.parseInt(System.getProperty(APPLICATION_PURGE_FREQUENCY_PROPERTY, "1"));
        }
        catch (NumberFormatException e)
        {
            logger.warning("ID000504 " + "error reading " + APPLICATION_PURGE_FREQUENCY_PROPERTY
                    + " from system property, falling back to default");
            frequencyInMinutes = 1;
        }

        // 1 minute gives 60,000 ms, so by default the first run and the interval are both one
        // minute.
        long intervalDuration = frequencyInMinutes * 60 * 1000;
        // Only one timer may be created per init, as the no-transaction base class allows no
        // second.
        createTimer(60 * 1000, intervalDuration, null);
        logger.fine("ID000504 " + "Application Purger task created with frequency of " + frequencyInMinutes + " mins");
    }

    /**
     * As the system user: removing an application's tiers and nodes checks the caller's permissions
     * on them.
     */
    @Override
    protected void doSystemProcess(Timer timer)
    {
        logger.fine("ID000504 " + "Starting application purge timer task");
        applicationManager.purgeApplications();
        logger.fine("ID000504 " + "Finished application purge timer task");
    }
}
