package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventResTimeSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object earliestStartTime;
    private Object lastEndTime;
    private long timeOrigin;

    public Object getEarliestStartTime() {
        return earliestStartTime;
    }

    public Object getLastEndTime() {
        return lastEndTime;
    }

    public long getTimeOrigin() {
        return timeOrigin;
    }
}
