/*
 * Counts live transient sessions per application, per account and in total, and rejects an
 * addition once any of the three counts is at its cap. Addition and removal both take a
 * two-element array holding a Long account id, then a Long application id. Any other input throws
 * IllegalObjectStateException before a counter changes. Counters are created on first addition and
 * shared through the concurrent maps. Removing an application drops only its own counter, so later
 * removals of its sessions skip it.
 */
package com.appdynamics.platform.mds.stats;

import com.appdynamics.controller.mds.base.IRuntimeStatsCollector;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.LimitsOverflowException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks live transient sessions per account, per application and in total, and throws
 * LimitsOverflowException when one of the limits is reached.
 */
@Singleton
public class BTDiscoveryRuntimeStatsAndLimitsEnforcer
		implements
			IRuntimeStatsCollector {

	/**
	 * Caps are compared with >=, so a count may reach each value but not pass it: the 11th session
	 * of one application is refused.
	 */
	static final int MAX_SESSIONS_ALLOWED = 100;
	static final int MAX_SESSIONS_PER_ACCOUNT = 20;
	static final int MAX_SESSIONS_PER_APPLICATION = 10;
	/**
	 * Account entries are never removed once created; application entries are removed by
	 * updateStatsOnApplicationRemoval.
	 */
	private ConcurrentHashMap<Long, AtomicInteger> accountIdVsNoOfLiveSessions = new ConcurrentHashMap<Long, AtomicInteger>();
	private ConcurrentHashMap<Long, AtomicInteger> appIdVsNoOfLiveSessions = new ConcurrentHashMap<Long, AtomicInteger>();
	private AtomicInteger noOfActiveSessions = new AtomicInteger();

	@Override
	public void updateStatsOnObjectAddition(Object[] objectArray)
			throws ServerException {

		if (objectArray == null
				|| (objectArray.length != 2 || !(objectArray[0] instanceof Long) || !(objectArray[1] instanceof Long))) {
			throw new IllegalObjectStateException(
					"Totally unexpected - Session tracking consistent call to update stats - Invalid Account Id or App Id");
		}

		long accountId = (Long) objectArray[0];
		long appId = (Long) objectArray[1];
		// Add an initial place holder.
		accountIdVsNoOfLiveSessions.putIfAbsent(accountId, new AtomicInteger());
		// putIfAbsent keeps an existing counter, so concurrent callers for the same id get the
		// same AtomicInteger from the get calls below.
		appIdVsNoOfLiveSessions.putIfAbsent(appId, new AtomicInteger());

		AtomicInteger sessionsPerAccount = accountIdVsNoOfLiveSessions
				.get(accountId);

		AtomicInteger sessionsPerApplication = appIdVsNoOfLiveSessions
				.get(appId);

		// Checks run application, then account, then total, and the first limit reached picks the
		// message. For example, an application at 3 in an account at 20 gets the per-account
		// message.
		if (sessionsPerApplication.get() >= MAX_SESSIONS_PER_APPLICATION) {
			throw new LimitsOverflowException(
					"Max Transient Sessions per application limit reached.");
		}

		if (sessionsPerAccount.get() >= MAX_SESSIONS_PER_ACCOUNT) {
			throw new LimitsOverflowException(
					"Max Transient Sessions per account limit reached.");
		}

		if (noOfActiveSessions.get() >= MAX_SESSIONS_ALLOWED) {
			throw new LimitsOverflowException(
					"Max Transient Sessions limit reached.");
		}
		// Increments happen only after all three checks pass, so a refused addition leaves every
		// count unchanged.
		sessionsPerApplication.incrementAndGet();
		sessionsPerAccount.incrementAndGet();
		noOfActiveSessions.incrementAndGet();
	}

	@Override
	public void updateStatsOnObjectRemoval(Object[] objectArray)
			throws ServerException {

		if (objectArray == null
				|| (objectArray.length != 2 || !(objectArray[0] instanceof Long) || !(objectArray[1] instanceof Long))) {
			throw new IllegalObjectStateException(
					"Totally unexpected - Session tracking consistent call to update stats - Invalid Account Id or App Id");
		}

		long accountId = (Long) objectArray[0];
		long appId = (Long) objectArray[1];
		// Nothing is decremented unless the account key is present. The application counter is
		// decremented only if its key is still present, since a removed application drops it.
		if (accountIdVsNoOfLiveSessions.containsKey(accountId)) {
			accountIdVsNoOfLiveSessions.get(accountId).decrementAndGet();
			AtomicInteger sessionsPerApplication = appIdVsNoOfLiveSessions.get(appId);
			if (sessionsPerApplication != null) {
				sessionsPerApplication.decrementAndGet();
			}
			noOfActiveSessions.decrementAndGet();
		} else {
			// A removal for an account that no addition has ever seen is treated as a tracking
			// error.
			throw new IllegalObjectStateException(
					"Totally unexpected - Session tracking in consistent state - Invalid Account Id or AppId");
		}

	}

	@Override
	public void updateStatsOnApplicationRemoval(long applicationId)
			throws ServerException {
		// Only the per-application counter is dropped. Account and total counts keep that
		// application's sessions until each of them is removed.
		appIdVsNoOfLiveSessions.remove(applicationId);
	}

}
