package com.appdynamics.dis.snapshots.read.mysql.list;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/**
 * The application whose snapshots are listed, optionally narrowed to one of its tiers or nodes.
 */
public class SnapshotListTargetEntity {

    private final long applicationId;
    private final EntityDefinition entity;

    public SnapshotListTargetEntity(long applicationId) {
        this(applicationId, null);
    }

    public SnapshotListTargetEntity(long applicationId, EntityDefinition entity) {
        this.applicationId = applicationId;
        this.entity = entity;
    }

    public long getApplicationId() {
        return applicationId;
    }

    /**
     * The tier or node, or null for the whole application.
     */
    public EntityDefinition getEntity() {
        return entity;
    }
}
