/*
 * Value object for one frequently visited entity, created with its no-argument constructor and
 * filled field by field through setters; it has no logic of its own and checks no values.
 */
package com.appdynamics.ui.common.api.frequentlyvisited.entities;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * An entity the current user visits often, with when and how often it was visited.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class UiFrequentlyVisitedEntity {

    private long entityId;
    private String entityName;
    /**
     * Type and subtype are free strings rather than the EntityType enum used by other value
     * objects here, so no set of allowed values is enforced.
     */
    private String entityType;
    private String entitySubType;
    private long applicationId;
    /**
     * lastVisitedTime is a long and visitCount an int; nothing here checks that the count is
     * non-negative or that the time has been set.
     */
    private long lastVisitedTime;
    private int visitCount;

    /**
     * Until set, the ids, time and count are 0 and the strings are null.
     */
    public UiFrequentlyVisitedEntity() {
    }

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntitySubType() {
        return entitySubType;
    }

    public void setEntitySubType(String entitySubType) {
        this.entitySubType = entitySubType;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getLastVisitedTime() {
        return lastVisitedTime;
    }

    public void setLastVisitedTime(long lastVisitedTime) {
        this.lastVisitedTime = lastVisitedTime;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }
}
