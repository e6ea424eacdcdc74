/*
 * Holds one liveness answer, an entity type given as a string, a numeric entity id and a boolean
 * flag, set through the constructor and read back through getters.
 */
package com.appdynamics.entity.liveness.model;

public class EntityLivenessStatus {
    private String entityTypeString;
    private long entityId;
    private boolean alive;

    public EntityLivenessStatus() {
    }

    public EntityLivenessStatus(String entityTypeString, long entityId, boolean alive) {
        this.entityTypeString = entityTypeString;
        this.entityId = entityId;
        this.alive = alive;
    }

    public String getEntityTypeString() {
        return entityTypeString;
    }

    public long getEntityId() {
        return entityId;
    }

    public boolean isAlive() {
        return alive;
    }
}
