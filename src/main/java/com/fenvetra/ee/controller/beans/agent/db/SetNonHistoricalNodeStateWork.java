/*
 * Runs a node historical state update as a Runnable and signals its completion to a thread waiting
 * on the same node id. The static map pairs each node id with a one-shot latch.
 * setUpToWaitForUpdate registers it, run counts it down after the update, and waitForUpdate blocks
 * on it for up to a minute and then removes it.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SetNonHistoricalNodeStateWork implements Runnable, Serializable {

	private static final long serialVersionUID = 1L;

	private final static ConcurrentHashMap<Long, CountDownLatch> nodeIdVsUpdateFinishedLatch = new ConcurrentHashMap<Long, CountDownLatch>(); 

	private final long nodeId;

	public SetNonHistoricalNodeStateWork(long nodeId) {
		this.nodeId = nodeId;
	}

	public long getNodeId() {
		return nodeId;
	}

	public static void setUpToWaitForUpdate(long nodeId) {
		// Calling this again for the same id replaces the latch. A waiter holding the earlier one
		// then waits out the full minute.
		nodeIdVsUpdateFinishedLatch.put(nodeId, new CountDownLatch(1));
	}

	public static void waitForUpdate(long nodeId) throws InterruptedException {
		// Removing the entry after the wait allows one wait per setup; a later wait throws
		// IllegalStateException.
		CountDownLatch latch = nodeIdVsUpdateFinishedLatch.get(nodeId);

		if (latch == null) {
			throw new IllegalStateException("node id:" + nodeId + " was never set up to wait for historical state change");
		}

		// wait for up to 1 minute or until the thread is interrupted
		try {
			// await's boolean result is ignored, so a timeout and a completed update look the same
			// to the caller.
			latch.await(1, TimeUnit.MINUTES);
		} finally {
			// The two-argument remove keeps a newer latch that another setup may have put in
			// meanwhile.
			nodeIdVsUpdateFinishedLatch.remove(nodeId, latch);
		}
	}

	public void run()	{
		try {
			getAppComponentManager()
				.updateNodeHistoricalStateOptimisticLockRecovery(this.nodeId, false, false);
		} catch (ServerException se) {
			// A failed update leaves the latch uncounted, so any waiter returns only after the
			// timeout.
			throw new RuntimeException(se);
		}

		CountDownLatch latch = nodeIdVsUpdateFinishedLatch.get(nodeId);
		if (latch != null) {
			latch.countDown();
		}
	}

	@VisibleForTesting
	IApplicationComponentManagerInternal getAppComponentManager() {
		// The manager is looked up in the global bean context on each call rather than held in a
		// field, so serialization carries only nodeId.
		return ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
	}

}
