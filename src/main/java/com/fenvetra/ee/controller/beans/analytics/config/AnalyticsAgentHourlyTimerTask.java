package com.fenvetra.ee.controller.beans.analytics.config;

import com.appdynamics.platform.persistence.IPersistenceManager;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleTimerTask;

import javax.ejb.Timer;
import javax.ejb.TransactionAttributeType;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Scheduled timer that does a full cache refresh every hour.
public class AnalyticsAgentHourlyTimerTask extends ANoTxnScheduleTimerTask {

	private static final Logger log = LoggerFactory.getLogger(AnalyticsAgentHourlyTimerTask.class);
	// inject in the analytics manager
	private IAnalyticsAgentManager analyticsAgentMgr;
	private IPersistenceManager persistenceManager;

	@Inject
	public AnalyticsAgentHourlyTimerTask(IAnalyticsAgentManager analyticsAgentMgr, IPersistenceManager persistenceManager) {
		this.analyticsAgentMgr = analyticsAgentMgr;
		this.persistenceManager = persistenceManager;
	}


	@Override
	protected void doInit() {
		// 3600000 ms is 60 × 60 × 1000, one hour, matching the hourly full refresh.
		createTimer(0L, 3600000L, null);
	}

	/**
	 * Calls the refreshCache() method on the Analytics Agent Manager.
	 * @param timer
	 * @throws IllegalStateException
	 * @throws ServerException
	 * @throws LoginException
	 */
	@Override
	protected void doProcess(Timer timer) throws IllegalStateException, ServerException, LoginException {
		// This runs the full rebuild on every tick. Exceptions propagate to the base timer task.
		persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
			analyticsAgentMgr.refreshCache();
			return null;
		});
	}
}
