/*
 * Runs a subclass's periodic work on a scheduler taken from ExecutorRegistry, with no container
 * transaction, instead of on the EJB TimerService. init cancels any earlier task, then registers
 * or reuses a single-threaded scheduler named after the concrete class, then calls doInit, where
 * the subclass calls one createTimer. createTimer wraps the data in an inner task that is both the
 * Runnable given to scheduleAtFixedRate and the Timer given to doProcess. Each tick calls
 * doProcess at most once per period, inside RequestOrigin.runAsTimer, and logs and swallows any
 * Throwable. cancelTimers runs doTeardown, cancels the future, resets the task count and drops the
 * scheduler reference.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.SchedulerConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.validation.BaseSchedulerTimerTask;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.security.PermitAll;
import javax.ejb.EJBException;
import javax.ejb.ScheduleExpression;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ANoTxnScheduleTimerTask extends BaseSchedulerTimerTask
{
    private static final Logger logger = LoggerFactory.getLogger(ANoTxnScheduleTimerTask.class);

    /**
     * Set by init and cleared by cancelTimers, so createTimer needs init to have run first.
     */
    private ScheduledExecutorService timerService = null;

    /**
     * Number of tasks built since the last cancelTimers; the inner task's constructor uses it to
     * allow only one.
     */
    private int timerTaskCount = 0;

    /**
     * Future of the single scheduled task; createTimer overwrites it and cancelTimers cancels it.
     */
    private ScheduledFuture<?> timerFuture = null;

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void init()
    {
        // Cancelling first means a repeated init drops the old task and resets the count before
        // doInit creates the new one.
        cancelTimers();

        ExecutorRegistry executorRegistry = ExecutorRegistry.getInstance();
        // Each subclass gets its own scheduler key, and registerSchedulerIfAbsent reuses the
        // scheduler already registered under that name on a later init.
        String schedulerName = getClass().getSimpleName();
        executorRegistry.registerSchedulerIfAbsent(schedulerName, SchedulerConfig.singleThreadedScheduler());
        timerService = executorRegistry.getScheduler(schedulerName);

        // Runs after timerService is set, so createTimer calls made from doInit have a scheduler.
        doInit();
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void cancelTimers()
    {
        doTeardown();
        if (timerFuture != null)
        {
            // Passing false lets a run already in progress finish and stops only later runs.
            timerFuture.cancel(false);
            timerFuture = null;
        }
        // Resetting the count lets the next createTimer build a task again.
        timerTaskCount = 0;
        // dereference old scheduler without shutting down
        // this bean's scheduled task is cancelled above; other jobs in the
        // shared scheduler are left as they are
        timerService = null;

    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void process(Timer timer)
    {
        // The work is driven by the inner task's run method, so this EJB timeout entry point is
        // never the path used here.
        throw new UnsupportedOperationException("function: process(Timer timer) is not supported");
    }

    /**
     * Subclasses create their one timer here; a second createTimer before cancelTimers makes the
     * task constructor throw.
     */
    protected abstract void doInit();

    /**
     * Called at the start of every cancelTimers, including the one init makes, before the future
     * is cancelled.
     */
    protected void doTeardown()
    {
    }

    protected abstract void doProcess(Timer timer) throws ServerException, LoginException;

    protected final Timer createTimer(Date initialExpiration, long intervalDuration, Serializable info)
        throws IllegalArgumentException, IllegalStateException, EJBException
    {
        long now = ClockUtils.getCurrentTime();
        long startTime = initialExpiration.getTime();
        // Moves a past start forward by whole intervals. Example: a start 25 minutes ago with a
        // 10-minute interval becomes 5 minutes from now, with a 5-minute delay.
        while (startTime < now)
        {
            startTime += intervalDuration;
        }
        long delayInMillis =  startTime - now;

        // The constructor runs the single-timer check before anything is scheduled, so on failure
        // timerFuture is left as it was.
        NoTxnScheduleTimerTask timerTask = new NoTxnScheduleTimerTask(startTime, intervalDuration, info);
        timerFuture = timerService.scheduleAtFixedRate(timerTask, delayInMillis, intervalDuration, TimeUnit.MILLISECONDS);
        return timerTask;
    }

    protected final Timer createTimer(long initialDuration, long intervalDuration, Serializable info)
        throws IllegalArgumentException, IllegalStateException, EJBException
    {
        long now = ClockUtils.getCurrentTime();
        // The absolute start is kept as the phase anchor that run uses to work out periods.
        long startTime = now + initialDuration;
        NoTxnScheduleTimerTask timerTask = new NoTxnScheduleTimerTask(startTime, intervalDuration, info);
        timerFuture = timerService.scheduleAtFixedRate(timerTask, initialDuration, intervalDuration, TimeUnit.MILLISECONDS);
        return timerTask;
    }

    /**
     * Only getInfo, isPersistent and cancel are implemented, so doProcess may use only those on
     * the Timer it gets.
     */
    private class NoTxnScheduleTimerTask implements Runnable, Timer
    {
        private final long startTime;
        private final long period;
        private final Serializable info;
        /**
         * Start of the last period handled; 0 until the first run that is not disabled.
         */
        private long lastPeriodBegin = 0;

        private NoTxnScheduleTimerTask(long startTime, long period, Serializable info)
        {
            // The count is reset by cancelTimers, and it is incremented before the check. A second
            // createTimer on the same instance therefore throws until cancelTimers or init runs.
            timerTaskCount++;
            if (timerTaskCount > 1)
            {
                throw new UnsupportedOperationException("ANoTxnScheduleTimerTask only supports creating 1 Timer.");
            }
            this.startTime = startTime;
            this.period = period;
            this.info = info;
        }

        @Override
        public void run()
        {
            try
            {
                // A disabled tick returns before lastPeriodBegin changes, so that period can still
                // run on a later tick.
                if (isTimerDisabled())
                {
                    return;
                }

                long now = ClockUtils.getCurrentTime();
                // Rounds down to the start of the current period. Example: startTime 1000, period
                // 600, now 2350 gives 2 whole periods, so 2200. Fixed-rate runs that fire late in
                // a burst fall into the same period and call doProcess only once.
                long currentPeriodBegin = ((now - startTime) / period) * period + startTime;
                if (currentPeriodBegin != lastPeriodBegin)
                {
                    lastPeriodBegin = currentPeriodBegin;
                    // The global switch from AScheduleTimerTask is read after lastPeriodBegin is
                    // updated, so a period passed while switched off is not replayed.
                    if (AScheduleTimerTask.ENABLED)
                    {
                        RequestOrigin.runAsTimer(() ->
                        {
                            doProcess(this);
                            return null;
                        });
                    }
                }
            }
            catch (Throwable thr)
            {
                // Catching everything keeps the exception away from the executor, which would stop
                // all later runs of a periodic task that throws.
                logger.error("Error processing " + ANoTxnScheduleTimerTask.this.getClass().getSimpleName()
                    + ".doProcess()! Swallowing exception: ", thr);
            }
        }

        @Override
        public Serializable getInfo()
        {
            return info;
        }
        @Override

        public boolean isPersistent()
        {
            return false;
        }

        @Override
        public void cancel() throws IllegalStateException, EJBException
        {
            // Cancels the owning bean's whole timer state through cancelTimers, including
            // doTeardown and dropping the scheduler.
            cancelTimers();
        }

        public long getTimeRemaining()
        {
            throw new UnsupportedOperationException("function: getTimeRemaining() is not supported");
        }

        public Date getNextTimeout()
        {
            throw new UnsupportedOperationException("function: getNextTimeout() is not supported");
        }

        public ScheduleExpression getSchedule()
        {
            throw new UnsupportedOperationException("function: getSchedule() is not supported");
        }

        public boolean isCalendarTimer()
        {
            throw new UnsupportedOperationException("function: isCalendarTimer() is not supported");
        }

        public TimerHandle getHandle()
        {
            throw new UnsupportedOperationException("function: getHandle() is not supported");
        }
    }

}
