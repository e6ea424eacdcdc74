/*
 * Holds one entity's type string and numeric id, two timestamps kept as strings, and a map from
 * string keys to booleans; the full constructor stores each argument as given, the map by
 * reference, and each getter returns its field unchanged.
 */
package com.appdynamics.entity.liveness.model;

import java.util.Map;

public class EntityLivenessDailyStatus {
    private String entityType;
    private long entityId;
    private String lastUpdatedTime;
    private String firstUpdatedTime;
    private Map<String,Boolean> dailyStatus;

    /**
     * With no setters, an instance made here keeps null strings and map and a zero id unless its
     * fields are set reflectively.
     */
    public EntityLivenessDailyStatus() {
    }

    public EntityLivenessDailyStatus(String entityType, long entityId, String lastUpdatedTime, String firstUpdatedTime, Map<String,Boolean> dailyStatus) {
        this.entityType = entityType;
        this.entityId = entityId;
        this.lastUpdatedTime = lastUpdatedTime;
        this.firstUpdatedTime = firstUpdatedTime;
        this.dailyStatus = dailyStatus;
    }

    public String getEntityType() {
        return entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public String getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public String getFirstUpdatedTime() {
        return firstUpdatedTime;
    }

    public Map<String,Boolean> getDailyStatus() {
        return dailyStatus;
    }
}
