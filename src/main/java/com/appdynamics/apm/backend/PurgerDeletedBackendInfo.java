/*
 * Result of a purge run: the number of backends deleted and maxUnresolvedBackendIdFromLastRun,
 * both set only by the two-argument constructor and otherwise 0.
 */
package com.appdynamics.apm.backend;

public class PurgerDeletedBackendInfo {
    private int numDeleted;
    private long maxUnresolvedBackendIdFromLastRun;

    public PurgerDeletedBackendInfo() {
    }

    public PurgerDeletedBackendInfo(int numDeleted, long maxUnresolvedBackendIdFromLastRun) {
        this.numDeleted = numDeleted;
        this.maxUnresolvedBackendIdFromLastRun = maxUnresolvedBackendIdFromLastRun;
    }

    public int getNumDeleted() {
        return numDeleted;
    }

    public long getMaxUnresolvedBackendIdFromLastRun() {
        return maxUnresolvedBackendIdFromLastRun;
    }
}
