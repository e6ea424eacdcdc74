/*
 * Purges accounts on a schedule. doInit reads the interval in minutes from a system property,
 * defaulting to 60 when the property is unset or not an integer. It creates a timer whose first
 * run comes one minute after init, and each run calls purgeAccounts through the base class's
 * no-transaction scheduler.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;
import javax.security.auth.login.LoginException;

@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class AccountPurgeTimerTaskBean extends ANoTxnScheduleTimerTask
{

    private static final Logger logger = Logger.getLogger(AccountPurgeTimerTaskBean.class.getName());

    //Time in minutes to wait in between checks of which accounts need to be deleted
    public static final String ACCOUNT_PURGE_FREQUENCY_PROPERTY = "appdynamics.controller.account.purge.frequency.minutes";

    @EJB
    IAccountManagerInternal accountManager;

    @Override
    protected void doInit()
    {
        int frequencyInMinutes;

        try
        {
            // The default applies only when the property is unset; a non-numeric value is handled
            // by the catch below.
            frequencyInMinutes = Integer.parseInt(System.getProperty(ACCOUNT_PURGE_FREQUENCY_PROPERTY, "60"));
        }
        catch (NumberFormatException e)
        {
            logger.warning("ID000461 " +
                    "error reading " + ACCOUNT_PURGE_FREQUENCY_PROPERTY + " from system property, falling back to default");
            frequencyInMinutes = 60;
        }


        // Minutes to milliseconds in int arithmetic: 60 minutes gives 3,600,000 ms.
        long intervalDuration = frequencyInMinutes * 60 * 1000;
        // First purge 60,000 ms after init, with no timer info.
        createTimer(60*1000, intervalDuration, null);

        logger.fine("ID000461 " + "Account Purger task created with frequency of " + frequencyInMinutes + " mins");
    }

    @Override
    protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException
    {
        logger.fine("ID000461 " + "Starting account purge timer task");

        // An exception here is logged and swallowed by the base task, and the next interval tries
        // again.
        accountManager.purgeAccounts();

        logger.fine("ID000461 " + "Finished account purge timer task");
    }

}
