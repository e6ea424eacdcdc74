package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

/**
 * Class is used as simple timer task which clear the hibernate statistics
 */

@Stateless
@Local(ISchedulerTimerTask.class)
public class HibernateMaintenanceTimerTaskBean extends AScheduleTimerTask {

	/**
	 * System property holding the timer period in milliseconds. The default is one day.
	 */
	public static final String HIBERNATE_MAINTENANCE_POLL_PERIOD = "hibernate.maintenance.poll.period";

	private static final Logger logger = Logger.getLogger(HibernateMaintenanceTimerTaskBean.class.getName());

	@EJB
	private IConfigurationManagerInternal configMgr;
	
    //To keep last execution of the task
    private static volatile long lastRunTS = 0;
	
	/**
	 * Setting lastRunTS to now means the first cleanup waits a full interval, even though the
	 * timer's first firing comes immediately.
	 */
	@Override
	protected void doInit() {
			
		// compute the period at which the timer fires
		long statsCleanupPeriod = Long.getLong(HIBERNATE_MAINTENANCE_POLL_PERIOD, TimeUnit.DAYS.toMillis(1));	
		
		// This period only controls how often the due check runs. For example, a 90 minute
		// interval with a daily timer clears the stats once a day.
		createTimer(0, statsCleanupPeriod, null);
		
		// set last run timestamp
        lastRunTS = ClockUtils.getCurrentTime(); 
	}

	@Override
	protected void doProcess(Timer timer) {
        // get the statistics cleanup interval
        long statsCleanupInterval = PerfDataUtils.minToMilli(ControllerFlags.getInstance().getHibernateStatsCleanupIntervalInMin());
        
        // An interval of 0 minutes turns the cleanup off.
        if (statsCleanupInterval == 0) {
            //Just exit
            return;
        }
        
        // Not due until the interval has passed since the last run.
        if (lastRunTS + statsCleanupInterval > ClockUtils.getCurrentTime()) {
            //Not yet due
            return;
        }

        //Save the time to compute next execution time.
        lastRunTS = ClockUtils.getCurrentTime();
        
		// lastRunTS is updated before the reset, so a failed reset waits a full interval instead
		// of retrying on the next firing.
		try {			
			logger.info("Clearing hibernate statistics");
            configMgr.resetCacheStatisticsInternal();
		} catch (ServerException e) {
			logger.log(Level.WARNING, "Failed to clear hibernate statistics", e);
		}
	}
}
