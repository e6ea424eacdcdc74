/*
 * Schedules a repeating timer, aligned to whole minutes, and on each tick runs the transient event
 * manager's processPurges to expire idle sessions and old agent data.
 */
package com.fenvetra.ee.controller.beans.agent.event;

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
public class TransientEventManagerTimerTaskBean extends AScheduleTimerTask {
	@EJB
	private  ITransientEventManagerInternal teMgr ;
	private static Logger logger = Logger.getLogger("com.appdynamics.EVENTS.WRITE");
	
	public TransientEventManagerTimerTaskBean()  {
		
	} 
	
	@Override
	protected void doInit()  {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("creating TIMER for TRANSIENTEVENTPURGER...");
		}
		try {
			//Fire every minute, starting at the next full minute
			long mins = ClockUtils.getCurrentTime()/60000;
			Date startDate = new Date((mins + 1)*60000);
            logger.info("START TIME for timer service(post process min) will be: " + startDate);
			logger.info("TransientEventData Purger will fire every 1 minutes");
			// Repeats every 60000 ms with no info object attached.
			createTimer(startDate, 60000, null);
		}
		catch (Exception ex) {
			// A failure here is only logged, and no timer exists afterwards.
			logger.log(Level.SEVERE, "Error creating ONE MINUTE POST PROCESS TIMER", ex);
		}
	}

	@Override
	protected void doProcess(Timer timer) {
		teMgr.processPurges();
	}

}
