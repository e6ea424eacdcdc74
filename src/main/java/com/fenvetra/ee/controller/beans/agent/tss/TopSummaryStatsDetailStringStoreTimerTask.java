/*
 * Schedules refreshes of the TSS detail string cache. doInit creates one timer that starts on the
 * next whole minute with position 0. Each firing of doProcess hands the timer's position to the
 * writer's refreshTssDetailStringCache.
 */
package com.fenvetra.ee.controller.beans.agent.tss;

import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.agent.request.ITopSummaryStatsWriter;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

/**
 * Timer Bean to invoke refresh of DetailStringCache
 */
@Stateless
@Local(ISchedulerTimerTask.class) 
public class TopSummaryStatsDetailStringStoreTimerTask extends AScheduleTimerTask {
	private static Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE");

	@EJB 
	private ITopSummaryStatsWriter topSummaryStatsWriter;

	@Override
	protected void doInit() {
        // Rounds down to whole minutes, then adds one. For example, a current time of 125,000 ms
        // gives mins 2 and a start of 180,000 ms.
        long mins = ClockUtils.getCurrentTime() / 60000;
        Date startDate = new Date((mins + 1) * 60000);         // start of the next minute
        logger.fine("CALLING refreshTssDetailStringCache ..startDate = " + startDate);
        int position = 0;
        this.createTimer(startDate, position);
	}
	
	@Override
	protected void doProcess(Timer timer) {
		Integer pos = (Integer) timer.getInfo();
		// A timer whose info holds no position is logged as severe and skipped without any
		// refresh.
		if (pos == null) {
			logger.severe("Invalid timer for TSS Writer...no thread position specified...");
			return;
		}
    	logger.fine("CALLING refreshTssDetailStringCache ..NOW = " + new Date(ClockUtils.getCurrentTime()));
    	topSummaryStatsWriter.refreshTssDetailStringCache(pos);
	}

}
