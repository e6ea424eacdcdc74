package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

/**
 * A business transaction correlated with a browser event: its id, its real or estimated duration
 * and the time it took in the snapshot, both in milliseconds. A negative time means unknown.
 */
public class EUMCloudEventBTData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String btId;
    private Long realOrEstimatedDuration;
    private long time;

    public EUMCloudEventBTData() {
    }

    public EUMCloudEventBTData(String btId, Long realOrEstimatedDuration, long time) {
        this.btId = btId;
        this.realOrEstimatedDuration = realOrEstimatedDuration;
        this.time = time;
    }

    public String getBtId() {
        return btId;
    }

    public void setBtId(String btId) {
        this.btId = btId;
    }

    public Long getRealOrEstimatedDuration() {
        return realOrEstimatedDuration;
    }

    public void setRealOrEstimatedDuration(Long realOrEstimatedDuration) {
        this.realOrEstimatedDuration = realOrEstimatedDuration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
