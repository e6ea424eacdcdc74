/*
 * Stateless timer bean that, starting one minute after startup, asks the EUM cloud manager to poll
 * on-demand synthetic events every five seconds.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.security.auth.login.LoginException;

@Stateless
@Local(ISchedulerTimerTask.class)
public class EUMPollOnDemandSyntheticEventsTimerTaskBean extends ANoTxnScheduleTimerTask {

	@EJB
	private IEUMCloudManagerInternal eumcMgr;
	
	@Override
	protected void doInit() {
    	long delaytime=60*1000; //one min after StartUp
    	long interval=5*1000;//run every five seconds
    	// The delay and interval are in milliseconds, 60000 and 5000, and null means the timer
    	// carries no info object.
    	createTimer(delaytime, interval, null);
	}

	@Override
	protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException {
		eumcMgr.pollOnDemandSyntheticEvents();
	}

}
