package com.appdynamics.apm.backend;

public class PurgerDeletedBackendInfo {
    private int arg;
    private long maxUnresolvedBackendIdFromLastRun;

    public PurgerDeletedBackendInfo() {
    }

    public PurgerDeletedBackendInfo(int arg, long maxUnresolvedBackendIdFromLastRun) {
        this.arg = arg;
        this.maxUnresolvedBackendIdFromLastRun = maxUnresolvedBackendIdFromLastRun;
    }

    public int getArg() {
        return arg;
    }

    public long getMaxUnresolvedBackendIdFromLastRun() {
        return maxUnresolvedBackendIdFromLastRun;
    }
}
