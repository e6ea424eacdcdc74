/*
 * Schedules a daily purge of process snapshot requests: doInit registers a repeating container
 * timer, and on each tick doProcess asks the process snapshot manager to delete requests older
 * than one day.
 */
package com.fenvetra.ee.controller.beans.agent.request.processsnapshot;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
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
public class ProcSnapReqPurgeTimerTaskBean extends AScheduleTimerTask {

    private static Logger logger = Logger.getLogger(ProcSnapReqPurgeTimerTaskBean.class.getName());

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), the age past which requests are purged.
     */
    private static final long EXPIRY_TIME_IN_MILLIS = 86400000;

    @EJB
    private IProcessSnapshotManagerInternal procSnapMgr;

    @Override
    protected void doInit() {
        // start at the next full minute
        long curTime = ClockUtils.roundUpTimestampToNextMinute(ClockUtils.getCurrentTime());

        // run once a day
        int msBetweenRuns = 1000 * 60 * 60 * 24;
        logger.info("creating TIMER for Process snapshot request purge, ms between runs: " + msBetweenRuns);

        try {
            Date threadStart = new Date(curTime);
            // A failure here is only logged, so the bean carries on without a purge timer.
            createTimer(threadStart, msBetweenRuns, null);
            logger.info("START TIME for timer service(ProcSnapReqPurgeTimerTask) will be: " + threadStart);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error creating ProcSnapReqPurgeTimerTask", ex);
        }
    }

    @Override
    protected void doProcess(Timer timer) {
        try {
            // The cutoff is now minus one day: at a clock of 200,000,000 ms, rows stamped before
            // 113,600,000 are removed. The manager skips the purge until its feature flag is set,
            // and a ServerException is logged as a warning.
            procSnapMgr.deleteExpiredProcSnapRequests(System.currentTimeMillis() - EXPIRY_TIME_IN_MILLIS);
        } catch (ServerException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

}
