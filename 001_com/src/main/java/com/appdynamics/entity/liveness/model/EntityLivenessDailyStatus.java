package com.appdynamics.entity.liveness.model;

import java.util.Map;

public class EntityLivenessDailyStatus {
    private String entityType;
    private long entityId;
    private String string;
    private String string3;
    private Map<String,Boolean> map;

    public EntityLivenessDailyStatus() {
    }

    public EntityLivenessDailyStatus(String entityType, long entityId, String string, String string3, Map<String,Boolean> map) {
        this.entityType = entityType;
        this.entityId = entityId;
        this.string = string;
        this.string3 = string3;
        this.map = map;
    }

    public String getEntityType() {
        return entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public String getString() {
        return string;
    }

    public String getString3() {
        return string3;
    }

    public Map<String,Boolean> getMap() {
        return map;
    }
}
