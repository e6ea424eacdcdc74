/*
 * Schedules a repeating timer whose first run falls on the next whole-minute boundary and whose
 * period is the configured controller event flush period. doInit asks the injected event data
 * writer for its thread count (logged only), then creates the timer. Each later timer callback in
 * doProcess tells the same writer to flush its buffered event data.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

@Stateless
@Local(ISchedulerTimerTask.class)
public class EventDataWriterTimerTaskBean extends AScheduleTimerTask {

    private static Logger logger = Logger.getLogger("com.appdynamics.EVENTS.WRITE");

    @EJB
    private IEventDataWriter eventDataWriter;


    public static int getEventCacheFlushPeriod() {
        // The configured value is in seconds and the timer needs milliseconds, so 60 seconds
        // becomes 60000 ms.
        int periodMillis = 1000 * KAppServerConstants.getControllerEventFlushPeriodSeconds();
        logger.info("Starting EventDataWriter Timer with a flush period of "+periodMillis + "ms");
        return periodMillis;
    }

    @Override
    protected void doInit() {

        int writeThreads = eventDataWriter.getWriterThreads();

        // Rounding up to the next minute makes the first flush fall on a minute boundary rather
        // than at startup time.
        long curTime = ClockUtils.roundUpTimestampToNextMinute(ClockUtils.getCurrentTime());
        int msBetweenRuns = getEventCacheFlushPeriod();

        logger.info("creating TIMER for ONE MINUTE Event, # of threads: " + writeThreads + "; ms between runs: " + msBetweenRuns);
        //start the timer at the next minute boundary
        try {
            Date threadStart = new Date(curTime);
            // The third argument is null, so no info object is attached to the timer.
            createTimer(threadStart, msBetweenRuns, null);
            logger.info("START TIME for timer service(eventdatawriter) will be: " + threadStart);
        } catch (Exception ex) {
            // Creation failures are only logged, so initialization finishes without a timer and no
            // flushes are scheduled.
            logger.log(Level.SEVERE, "Error creating ONE MINUTE TIMER", ex);
        }

    }


    @Override
    protected void doProcess(Timer timer) {
        eventDataWriter.flushEventDataNow();
    }

}
