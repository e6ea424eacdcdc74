/*
 * Stateless timer bean that asks the EUM cloud manager to dispatch the accumulated internal error
 * event. The first run is one minute after startup, and it then repeats every five minutes.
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
public class EUMInternalErrorEventTimerTaskBean extends ANoTxnScheduleTimerTask {

	@EJB
	private IEUMCloudManagerInternal eumcMgr;
	
	@Override
	protected void doInit() {
    	long delaytime=60*1000; //one min after StartUp
    	long interval=5*60*1000;//run every five minute
    	// The delay and interval are in milliseconds, 60000 and 300000, and null means the timer
    	// carries no info object.
    	createTimer(delaytime, interval, null);
	}

	@Override
	protected void doProcess(Timer timer) throws ServerException, IllegalStateException, LoginException {
		eumcMgr.dispatchEUMInternalErrorEvent();
	}

}
