/*
 * Holds a controller entity's id, its account key and its type. There are no setters, so the
 * values are fixed at construction. The no-argument constructor leaves the id 0 and the other
 * fields null.
 */
package com.appdynamics.controller.mds.base;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class LegacyEntityReference {
    private long entityId;
    private String accountKey;
    private EntityType entityType;

    public LegacyEntityReference() {
    }

    public LegacyEntityReference(long entityId, String accountKey, EntityType entityType) {
        this.entityId = entityId;
        this.accountKey = accountKey;
        this.entityType = entityType;
    }

    /** The id of the entity in the controller: the same as {@link #getEntityId()}. */
    public Long getId() {
        // Autoboxing means this never returns null, not even after the no-argument constructor.
        return entityId;
    }

    public long getEntityId() {
        return entityId;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
