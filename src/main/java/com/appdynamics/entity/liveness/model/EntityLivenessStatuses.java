/*
 * Groups boolean flags by numeric entity id under one entity type string; the constructor keeps
 * the map reference it is given, so later changes to that map show through the getter.
 */
package com.appdynamics.entity.liveness.model;

import java.util.Map;

public class EntityLivenessStatuses {
    private String entityTypeString;
    private Map<Long,Boolean> livenessStatusMap;

    public EntityLivenessStatuses() {
    }

    public EntityLivenessStatuses(String entityTypeString, Map<Long,Boolean> livenessStatusMap) {
        this.entityTypeString = entityTypeString;
        this.livenessStatusMap = livenessStatusMap;
    }

    public String getEntityTypeString() {
        return entityTypeString;
    }

    public Map<Long,Boolean> getLivenessStatusMap() {
        return livenessStatusMap;
    }
}
