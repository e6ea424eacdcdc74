package com.appdynamics.ui.apm.impl.app.dashboard;

/**
 * How long the flow map of an application took to load, and when that was measured.
 */
public class FlowMapLoadTime {

    private final long timestamp;
    private final int loadTime;

    public FlowMapLoadTime(long timestamp, int loadTime) {
        this.timestamp = timestamp;
        this.loadTime = loadTime;
    }

    /**
     * When the load time was measured, in milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The load time in milliseconds.
     */
    public int getLoadTime() {
        return loadTime;
    }
}
