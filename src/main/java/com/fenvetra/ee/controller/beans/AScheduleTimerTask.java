/*
 * Base for timer beans driven by the container's EJB TimerService. init cancels every timer the
 * service holds for this bean and then calls doInit, which creates timers through the createTimer
 * helpers; each helper builds a non-persistent TimerConfig. The container calls process on each
 * timeout. It returns at once when the global switch is off or isTimerDisabled is true. Otherwise
 * it runs doProcess as the system principal inside RequestOrigin.runAsTimer.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.Container;
import com.appdynamics.platform.PrincipalContext;
import com.appdynamics.platform.RequestOrigin;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.validation.BaseSchedulerTimerTask;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.ScheduleExpression;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.security.auth.login.LoginException;

@Deprecated
public abstract class AScheduleTimerTask extends BaseSchedulerTimerTask
{

    // global switch for all schedule timer tasks
    public volatile static boolean ENABLED = true;

    @Resource
    private TimerService timerService;

    @EJB
    private Container container;

    @Override
    public void init()
    {
        cancelTimers();

        doInit();
    }

    @Override
    public void cancelTimers()
    {
        // This cancels every timer the service holds for the bean, including any made without
        // these helpers.
        Collection<Timer> timers = timerService.getTimers();
        for (Timer timer : timers)
        {
            timer.cancel();
        }
    }

    @Timeout
    @Override
    public void process(final Timer timer) throws Exception
    {
        // Checked before the per-task isTimerDisabled test, so the global switch wins.
        if (!ENABLED)
        {
            return;
        }
        if (isTimerDisabled())
        {
            return;
        }
        RequestOrigin.runAsTimer(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // executeAsPrincipal returns a Callable that is called at once, so doProcess runs
                // under both the timer origin and the system user; its exceptions propagate out of
                // process.
                container.executeAsPrincipal(PrincipalContext.SYSTEM_USER, new Callable<Void>()
                {
                    @Override
                    public Void call() throws Exception
                    {
                        doProcess(timer);
                        return null;
                    }
                }).call();
                return null;
            }
        });
    }

    protected abstract void doInit();

    protected abstract void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException, IOException;

    protected final Timer createTimer(Date initialExpiration, long intervalDuration, java.io.Serializable info) throws IllegalArgumentException, IllegalStateException, EJBException
    {
        // Passing false makes the timer non-persistent, so it does not outlive the server and init
        // must create it again.
        return timerService.createIntervalTimer(initialExpiration, intervalDuration, new TimerConfig(info, false));
    }

    protected final Timer createTimer(long initialDuration, long intervalDuration, Serializable info) throws IllegalArgumentException, IllegalStateException, EJBException
    {
        return timerService.createIntervalTimer(initialDuration, intervalDuration, new TimerConfig(info, false));
    }

    protected final Timer createTimer(Date expiration, Serializable info) throws IllegalArgumentException, IllegalStateException, EJBException
    {
        return timerService.createSingleActionTimer(expiration, new TimerConfig(info, false));
    }

    /**
     * Unlike the other helpers, persistence comes from the caller's own TimerConfig.
     */
    protected final Timer createCalenderTimer(ScheduleExpression scheduleExpression, TimerConfig timerConfig)
    {
        return timerService.createCalendarTimer(scheduleExpression, timerConfig);
    }

    protected final Collection<Timer> getTimers()
    {
        return timerService.getTimers();
    }
}
