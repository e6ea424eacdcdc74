/*
 * Stateless scheduler task that creates a timer on init, first firing at the next whole minute and
 * then every 15 seconds. Each firing asks the request segment data writer to flush all buffered
 * data at once.
 */
package com.fenvetra.ee.controller.beans.agent.request;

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
public class RequestDataWriterTimerTaskBean extends AScheduleTimerTask {
    private static Logger logger = Logger.getLogger("com.appdynamics.SNAPSHOTS.WRITE");
    @EJB
    private IRequestSegmentDataWriter requestDataWriter;

    @Override
    protected void doInit() {
        // The thread count is only logged and does not affect the schedule.
        int writeThreads = requestDataWriter.getWriterThreads();
        // Rounding up aligns the first run to a minute boundary, so a start at 12:34:20 first
        // fires at 12:35:00.
        long curTime = ClockUtils.roundUpTimestampToNextMinute(ClockUtils.getCurrentTime());
        int msBetweenRuns = 15000;
        logger.info("creating TIMER for ONE MINUTE RSD, # of threads: " + writeThreads + " ms between runs: " + msBetweenRuns);

        try {
            Date threadStart = new Date(curTime);
            createTimer(threadStart, msBetweenRuns, null);
            logger.info("START TIME for timer service(requestdatawriter) will be: " + threadStart);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error creating RSD ONE MINUTE TIMER", ex);
        }
    }

    @Override
    protected void doProcess(Timer timer) {
        requestDataWriter.flushAllNow();
    }
}
