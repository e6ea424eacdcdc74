/*
 * Holds the time span of a resource timing capture, as an earliest start, a last end and a time
 * origin, each a long that starts at 0.
 */
package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventResTimeSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private long earliestStartTime;
    private long lastEndTime;
    /**
     * timeOrigin has no setter, so only earliestStartTime and lastEndTime can be changed through
     * this class.
     */
    private long timeOrigin;

    public long getEarliestStartTime() {
        return earliestStartTime;
    }

    public void setEarliestStartTime(long earliestStartTime) {
        this.earliestStartTime = earliestStartTime;
    }

    public long getLastEndTime() {
        return lastEndTime;
    }

    public void setLastEndTime(long lastEndTime) {
        this.lastEndTime = lastEndTime;
    }

    public long getTimeOrigin() {
        return timeOrigin;
    }
}
