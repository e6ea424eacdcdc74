/*
 * Timer bean that starts a 30-second repeating timer and, on each tick, runs the request-segment
 * post-processing and then the event post-processing. If a pass overruns the interval, it starts
 * another pass at once.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.agent.event.IEventDataWriter;
import com.fenvetra.ee.controller.beans.agent.request.IRequestSegmentDataWriter;
import com.fenvetra.ee.util.time.TimeUtil;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

/**
 * Timer Task for post-processing RSD and event data. Single writer for timer
 * rolling up data.
 * 
 */
@Stateless
@Local(ISchedulerTimerTask.class)
public class RSDWriterAndEventDataWriterPostProcessTimerTaskBean extends ANoTxnScheduleTimerTask {

	private static final Logger logger = Logger.getLogger("com.appdynamics.AGENT.METRICS_UPLOAD");

	private static final long INTERVAL_IN_MILLIS = 30000;

	@EJB
	private IRequestSegmentDataWriter requestWriter;

	@EJB
	private IEventDataWriter eventWriter;

	@Override
	protected void doInit() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("creating TIMER for POST PROCESS RSD and EVENT data");
		}
		try {
			long mins = TimeUtil.getCurrentTimeInMinutes();
			// Aligns the first run to 45 seconds past the next whole minute. Example: 1000 minutes
			// since the epoch gives (1001 * 60000) + 45000 ms.
			Date startDate = new Date((mins + 1) * 60000L + 45000L);
			logger.info("START TIME for timer service(rollup RSD/events) will be: " + startDate + ", interval 30 seconds");
			createTimer(startDate, INTERVAL_IN_MILLIS, null);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error creating POST PROCESS RSD and EVENT TIMER", ex);
		}

	}

	/**
	 * Runs another pass right away when a pass took longer than the interval.
	 */
	@Override
	protected void doProcess(Timer timer) {
		// Each deadline is set from that pass's start. Example: a pass starting at 0 that ends at
		// 35000 exceeds 30000, so another pass runs; if that one takes 20000, the loop ends.
		long now = System.currentTimeMillis();
		long deadline;
		do {
			deadline = now + INTERVAL_IN_MILLIS;
			// Requests are always post-processed before events within a pass.
			requestWriter.postProcessData(false);                      
			eventWriter.postProcessEvents(false);

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "POST PROCESS NON_METRICS TIME: " + (System.currentTimeMillis() - now));
			}
			now = System.currentTimeMillis();
		} while (deadline < now);
	}

}
