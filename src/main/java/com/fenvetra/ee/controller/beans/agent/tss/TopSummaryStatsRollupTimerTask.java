/*
 * Rolls up TSS data on a schedule and never deletes it. doInit registers three repeating timers
 * whose info is the TopSummaryStatsFrequency value itself. doProcess reads that value back to call
 * the matching writer rollup for five minute, one hour or half day data. Setting the static
 * ROLLUP_MANUALLY flag makes every firing return without rolling up.
 */
package com.fenvetra.ee.controller.beans.agent.tss;

import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.agent.request.ITopSummaryStatsWriter;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

/**
 * This timer task ONLY ROLLS UP and DOES NOT DELETE TSS DATA.
 * Purging is done by a separate purge task
 *
 */
@Stateless
@Local(ISchedulerTimerTask.class)
public class TopSummaryStatsRollupTimerTask extends AScheduleTimerTask {
    private static final Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE");
    
    /**
     * Public, static and non-final. While it is true the timers still fire, but each firing
     * returns at once.
     */
    public static boolean ROLLUP_MANUALLY = false;

    @EJB
    private ITopSummaryStatsWriter writer;
    
	public TopSummaryStatsRollupTimerTask() {
	}
	
	@Override
	protected void doInit() {
        try {
        	long currentTime = ClockUtils.getCurrentTime();
            // Start times are whole-minute offsets from now: +2, +10 and +30 minutes. They repeat
            // every 2 minutes (120,000 ms), 10 minutes (600,000 ms) and 60 minutes (3,600,000 ms).
            // For example, at 125,000 ms mins is 2, so the five minute rollup first fires at
            // 240,000 ms.
            long mins = currentTime / 60000;

            Date startDateFiveMin = new Date((mins + 2) * 60000);
            long timeIntervalFiveMin = 2 * 60 * 1000;  // 2 minutes
            logger.fine("START TIME for Top Summary Stats Five Min Roll up: " + startDateFiveMin);
            logger.fine("Top Summary Stats Five Min roll up will fire every " + timeIntervalFiveMin + " minutes");
            this.createTimer(startDateFiveMin, timeIntervalFiveMin, TopSummaryStatsFrequency.FIVE_MIN);
            
            Date startDateOneHour = new Date((mins + 10) * 60000);
            long timeIntervalOneHour = 10 * 60 * 1000;  // 10 minutes
            logger.fine("START TIME for Top Summary Stats Five Min Roll up: " + startDateOneHour);
            logger.fine("Top Summary Stats Five Min roll up will fire every " + timeIntervalOneHour + " minutes");
            this.createTimer(startDateOneHour, timeIntervalOneHour, TopSummaryStatsFrequency.HOUR);
            
            Date startDateHalfDay = new Date((mins + 30) * 60000);
            long timeIntervalHalfDay = 60 * 60 * 1000;  // 60 minutes
            logger.fine("START TIME for Top Summary Stats Half Day Roll up: " + startDateHalfDay);
            logger.fine("Top Summary Stats Half Day roll up will fire every " + timeIntervalOneHour + " minutes");
            this.createTimer(startDateHalfDay, timeIntervalHalfDay, TopSummaryStatsFrequency.HALF_DAY);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error creating FIVE MINUTE TIMER", ex);
        }
		
	}

	@Override
	protected void doProcess(Timer timer) {
		if (ROLLUP_MANUALLY) {
			return;
		}
		TopSummaryStatsFrequency objectType = (TopSummaryStatsFrequency) timer.getInfo();
		// A timer with no frequency in its info is logged as a warning and skipped.
		if (objectType == null) {
			logger.warning("TopSummaryStatsFrequency is null in TopSummaryStatsRollupTimerTask");
			return;
		}
        // Each rollup catches only InternalServerException and logs it at FINE, so that failure
        // ends the firing quietly. Any other exception propagates out of doProcess.
        switch (objectType) { 
          case FIVE_MIN:
          try {
            writer.rollupFiveMinutesData(false);
          } catch (InternalServerException e) {
            logger.log(Level.FINE, "Error in Five Minutes TSS Roll up", e);
          }
          break;
        case HOUR:
          try {
            writer.rollupOneHourData(false);
          } catch (InternalServerException e) {
            logger.log(Level.FINE, "Error in One hour TSS Roll up", e);
          }
          break;
        case HALF_DAY:
          try {
            writer.rollupHalfDayData(false);
          } catch (InternalServerException e) {
            logger.log(Level.FINE, "Error in One hour TSS Roll up", e);
          }
          break;
        default:
          logger.warning("Invalid TopSummaryStatsFrequency value in TopSummaryStatsRollupTimerTask");
        }
	}

}
