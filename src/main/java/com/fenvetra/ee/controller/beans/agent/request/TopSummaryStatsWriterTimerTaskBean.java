/*
 * Schedules one repeating timer per writer thread position and, when a timer fires, flushes the
 * top summary stats writer for the position stored in that timer's info. doInit creates the
 * timers, and all of them start at the same next whole minute. doProcess reads the position back
 * from the timer, so the Integer passed to createTimer is what links the two methods.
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
public class TopSummaryStatsWriterTimerTaskBean extends AScheduleTimerTask
{
    private static Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE");

    @EJB
    private ITopSummaryStatsWriter topSummaryStatsWriter;

    @Override
    protected void doInit()
    {
        int writeThreads = topSummaryStatsWriter.getWriterThreads();

        // get just the first whole minute
        long curTime = ClockUtils.roundUpTimestampToNextMinute(ClockUtils.getCurrentTime());

        // Every position gets this same value, 15000 ms, which is 15 seconds.
        int msBetweenRuns = 15000;

        logger.fine("creating TIMER for FIVE MINUTE TSS, # of threads: " + writeThreads
                + " ms between runs: " + msBetweenRuns);
        try
        {
            // The loop is inside the try. If creating the timer for one position throws, no timers
            // are created for the later positions, and the error is only logged.
            for (int pos = 0; pos < writeThreads; pos++)
            {
                Date threadStart = new Date(curTime);
                // The position is stored as the timer info. doProcess casts it back to Integer and
                // passes it to flush.
                createTimer(threadStart, msBetweenRuns, new Integer(pos));
                logger.info("START TIME for timer service(TopSummaryStatsWriterTimerTaskBean) will be: " + threadStart);
            }
        } catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Error creating FIVE MINUTE TSS TIMER", ex);
        }
    }

    @Override
    protected void doProcess(Timer timer)
    {
        Integer pos = (Integer) timer.getInfo();
        // A timer without info cannot be matched to a position, so it is logged and skipped
        // without flushing anything.
        if(pos == null)
        {
            logger.severe("Invalid timer for TSS Writer...no thread position specified...");
            return;
        }
        topSummaryStatsWriter.flush(pos);
    }
}
