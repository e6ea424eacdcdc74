/*
 * Runs a machine historical state update as a Runnable and lets another thread block until it
 * finishes. A caller registers the machine id with setUpToWaitForUpdate, submits the work, then
 * calls waitForUpdate. run performs the update and counts down the latch registered for that id.
 * The static latch map is shared by all instances and is not part of the serialized state, which
 * holds only machineId.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.api.client.repackaged.com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SetNonHistoricalMachineStateWork implements Runnable, Serializable {
    private static final long serialVersionUID = 1L;

    private final static ConcurrentHashMap<Long, CountDownLatch> machineIdVsUpdateFinishedLatch =
            new ConcurrentHashMap<Long, CountDownLatch>();

    private final long machineId;

    public SetNonHistoricalMachineStateWork(long machineId) {
        this.machineId = machineId;
    }

    public long getMachineId() {
        return machineId;
    }

    public static void setUpToWaitForUpdate(long machineId) {
        // A second setup for the same id replaces the first latch. A waiter already holding the
        // old latch then returns only on timeout.
        machineIdVsUpdateFinishedLatch.put(machineId, new CountDownLatch(1));
    }

    public static void waitForUpdate(long machineId) throws InterruptedException {
        // Removing the latch after the wait allows one wait per setup; a later wait throws
        // IllegalStateException. The wait also returns normally on timeout.
        CountDownLatch latch = machineIdVsUpdateFinishedLatch.get(machineId);
        if (latch == null) {
            throw new IllegalStateException(
                    "machine id:" + machineId +" was never set up to wait for historical state change");
        }
        // wait for up to 1 minute or until the thread is interrupted
        try {
            latch.await(1, TimeUnit.MINUTES);
        } finally {
            // The two-argument remove drops the entry only if it still maps to this latch, so a
            // newer latch from a later setup is kept.
            machineIdVsUpdateFinishedLatch.remove(machineId, latch);
        }
    }

    public void run() {
        try {
            getMachineInstanceManager().updateMachineHistoricalStateOptimisticLockRecovery(this.machineId, false, false);
        } catch (ServerException e) {
            // If the update throws, the latch is never counted down, and the waiter returns only
            // after the one-minute timeout.
            throw new RuntimeException(e);
        }
        // Without a prior setup there is no latch and the count-down is skipped. Setup must come
        // before this point for a waiter to be released early.
        CountDownLatch latch = machineIdVsUpdateFinishedLatch.get(machineId);
        if (latch != null) {
            latch.countDown();
        }
    }

    @VisibleForTesting
    IMachineInstanceManagerInternal getMachineInstanceManager() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(IMachineInstanceManagerInternal.class);
    }
}
