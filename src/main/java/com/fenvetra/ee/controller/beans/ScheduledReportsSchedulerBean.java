/*
 * Runs one EJB calendar timer per scheduled report, with the report id stored as the timer's info
 * and used as the key. createTimer registers a timer through the inherited createCalenderTimer,
 * and doProcess is the override that handles a fired timer by passing a per-run logger to the
 * injected reports manager. cancelTimer and getTimer find timers by scanning getTimers() and
 * comparing each timer's Long info with the requested id, so every timer this bean creates must
 * carry a Long id.
 */
package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsSchedulerInternal;
import com.fenvetra.ee.controller.beans.model.ScheduledReportRunLogger;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.ScheduleExpression;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;

@Stateless
@Local(ISchedulerTimerTask.class)
public class ScheduledReportsSchedulerBean extends AScheduleTimerTask implements IScheduledReportsSchedulerInternal
{

    private static final Logger logger = Logger.getLogger(ScheduledReportsSchedulerBean.class.getName());

    /**
     * Does the actual retrieval and sending of a report; this bean only schedules timers and hands
     * over the run logger.
     */
    @EJB
    private IScheduledReportsManagerInternal scheduledReportsManagerInternal;

    /**
     * @see AScheduleTimerTask#doInit()
     */
    @Override
    protected void doInit()
    {
        // do nothing
    }


    /**
     * @see AScheduleTimerTask#doProcess(javax.ejb.Timer)
     */
    @Override
    protected void doProcess(Timer timer) throws IllegalStateException, ServerException
    {
        // The info is the Long id put into the TimerConfig given to createTimer; a timer without
        // info yields null here and the run stops after one log line.
        Long scheduledReportId = (Long) timer.getInfo();
        // The logger is built before the null check so that the missing-id case is also logged
        // through it.
        ScheduledReportRunLogger runLogger = new ScheduledReportRunLogger(scheduledReportId);
        if(scheduledReportId == null)
        {
            runLogger.info("Timer fired but no scheduled report id found in the context !!!");
            return;
        }

        runLogger.info("Timer fired.");
        // The manager receives only the run logger, so the report id reaches it only through that
        // object.
        scheduledReportsManagerInternal.retrieveAndSendScheduledReportOnTimeOut(runLogger);
        // Elapsed time is measured from the start time the run logger records, e.g. a start of
        // 1000 ms and a current time of 4500 ms gives 3500.
        long timeSpentSendingReport = ClockUtils.getCurrentTime()  - runLogger.getRunStartTime();
        runLogger.info("Total time spent in milliseconds:" + timeSpentSendingReport);
    }

    /**
     * @see ISchedulerTimerTask#createTimer(javax.ejb.ScheduleExpression, javax.ejb.TimerConfig)
     */
    @Override
    public void createTimer(ScheduleExpression scheduleExpression, TimerConfig timerConfig) throws ServerException 
    {
        // The config's info must be a Long report id, because it is unboxed here and read the same
        // way by cancelTimer and getTimer.
        long scheduledReportId = (Long)timerConfig.getInfo();
        logger.log(Level.INFO, "Creating calender timer for report with id: {0}", scheduledReportId);
        createCalenderTimer(scheduleExpression,timerConfig);
    }

    /**
     * @see com.fenvetra.ee.controller.beans.model.IScheduledReportsSchedulerInternal#cancelTimer(long)
     */
    @Override
    public void cancelTimer(long scheduledReportId)
    {
        Collection<Timer> timers = getTimers();
        // Every matching timer is cancelled, not just the first, so several timers for one report
        // id are all removed.
        for(Timer timer: timers)
        {
            long reportIdForCurrentReport = (Long)timer.getInfo();
            if(reportIdForCurrentReport ==  scheduledReportId)
            {
                logger.log(Level.INFO, "Cancelling timer for report with id: " + scheduledReportId);
                timer.cancel();
            }
        }
    }

    @Override
    public Timer getTimer(long scheduledReportId) 
    {
        Collection<Timer> timers = getTimers();
        for(Timer timer: timers)
        {
            long reportIdForCurrentReport = (Long)timer.getInfo();
            // The first timer whose id matches is returned; if none matches, the method returns
            // null.
            if(reportIdForCurrentReport == scheduledReportId)
            {
                logger.log(Level.INFO, "Timer exists for scheduled report Id: " + scheduledReportId);
                return timer;
            }
        }
        return null;
    }
}
