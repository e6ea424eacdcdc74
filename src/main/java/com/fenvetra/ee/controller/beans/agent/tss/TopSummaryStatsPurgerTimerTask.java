/*
 * Purges old TSS summary data and detail strings on a schedule, without rolling anything up.
 * doInit registers four repeating timers, each carrying a TopSummaryStatsPurgeType. doProcess
 * reads that object from the firing timer's info to choose which writer purge to call: five
 * minute, one hour, half day or detail string. Setting the static PURGE_MANUALLY flag makes every
 * firing return without purging.
 */
package com.fenvetra.ee.controller.beans.agent.tss;

import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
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
 * This timer task periodically triggers the purging of old TSS
 * summary data and detail strings. No rollup is done here.. just
 * delete the data.
 */
@Stateless
@Local(ISchedulerTimerTask.class)
public class TopSummaryStatsPurgerTimerTask extends AScheduleTimerTask {
	private static final Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE");
	
	/**
	 * Public, static and non-final, so any code in the process can set it. While it is true the
	 * timers still fire, but each firing returns at once.
	 */
	public static boolean PURGE_MANUALLY = false;
	
	@EJB 
	private ITopSummaryStatsWriter writer;

	public TopSummaryStatsPurgerTimerTask() {
	}
	
	@Override
	protected void doInit() {
		if (logger.isLoggable(Level.FINE)){
			logger.fine("creating TIMER for purging top summary stats");
        }
        try {
            // All four start times are whole-minute offsets from now: +2 minutes for five minute
            // data, +10 for one hour, and +20 for both half day and detail strings. They repeat
            // every 30 minutes, 1 hour, 3 hours (10,800,000 ms) and 6 hours (21,600,000 ms)
            // respectively.
            long mins = ClockUtils.getCurrentTime() / 60000;
            Date startDate = new Date((mins + 2) * 60000);
            long timeInterval = 30 * 60 * 1000;  // call the purger every 30 mins
            logger.fine("START TIME for Top Summary Stats service(purge min) will be: " + startDate);
            logger.fine("Top Summary Stats Purger will fire every 2 mins");
            
            // Five min purge
            TopSummaryStatsPurgeType typeFiveMin = new TopSummaryStatsPurgeType();
            typeFiveMin.setFrequency(TopSummaryStatsFrequency.FIVE_MIN);
            typeFiveMin.setTopSummaryStatsPurgeType(TopSummaryStatsPurgeType.TOP_SUMMARY_STATS);
            this.createTimer(startDate, timeInterval, typeFiveMin);
            //One hour purge
            TopSummaryStatsPurgeType typeOneHour = new TopSummaryStatsPurgeType();
            typeOneHour.setFrequency(TopSummaryStatsFrequency.HOUR);
            typeOneHour.setTopSummaryStatsPurgeType(TopSummaryStatsPurgeType.TOP_SUMMARY_STATS);
		    startDate = new Date((mins + 10) * 60000);
		    timeInterval = 60 * 60 * 1000;
            this.createTimer(startDate, timeInterval, typeOneHour);
            //half day purge
            TopSummaryStatsPurgeType typeHalfDay = new TopSummaryStatsPurgeType();
            typeHalfDay.setFrequency(TopSummaryStatsFrequency.HALF_DAY);
            typeHalfDay.setTopSummaryStatsPurgeType(TopSummaryStatsPurgeType.TOP_SUMMARY_STATS);
		    startDate = new Date((mins + 20) * 60000);
		    timeInterval = 3 * 60 * 60 * 1000;
            this.createTimer(startDate, timeInterval, typeHalfDay);
            //detail string purge
            TopSummaryStatsPurgeType typeDetailString = new TopSummaryStatsPurgeType();
            // The frequency stays null because doProcess checks the purge kind first and never
            // switches on the frequency of a detail string request.
            typeDetailString.setFrequency(null);
            typeDetailString.setTopSummaryStatsPurgeType(TopSummaryStatsPurgeType.TOP_SUMMARY_STATS_DETAIL_STRING);
		    startDate = new Date((mins + 20) * 60000);          // 20 mins
		    timeInterval = 6 * 60 * 60 * 1000;                  // 6 hours
            this.createTimer(startDate, timeInterval, typeDetailString);

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error creating FIVE MINUTE TIMER", ex);
		}
	}

	@Override
	protected void doProcess(Timer timer) {
		if (PURGE_MANUALLY) {
			return;
		}
		TopSummaryStatsPurgeType purgeType = (TopSummaryStatsPurgeType) timer.getInfo();
		// Summary stats requests dispatch on frequency. Any frequency other than the three handled
		// here is logged as a warning and nothing is purged.
		if (purgeType.getTopSummaryStatsPurgeType() == TopSummaryStatsPurgeType.TOP_SUMMARY_STATS) {
			TopSummaryStatsFrequency objectType = purgeType.getFrequency();
			switch ( objectType ) { 
			case FIVE_MIN:
				writer.processFiveMinPurge(false);
				break;
			case HOUR:
				writer.processOneHourPurge(false);
				break;
			case HALF_DAY:
				writer.processHalfDayPurge(false);
				break;
			default:
				logger.warning("Top Summary Stats data Purge of " + objectType + " is not supported");
			}
		} else if (purgeType.getTopSummaryStatsPurgeType() == TopSummaryStatsPurgeType.TOP_SUMMARY_STATS_DETAIL_STRING) {
			writer.processDetailStringPurge(false);
		} else {
			logger.fine("Top Summary Stats data Purge Type not supported");
		}
	}
}
