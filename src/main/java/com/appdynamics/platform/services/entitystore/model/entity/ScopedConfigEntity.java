/*
 * Adds audit fields on top of ConfigEntity: creation and modification timestamps plus the UUIDs of
 * who created and last modified the entity. It keeps its own modifiedOn field behind the
 * overridden accessors. No setter checks its input, and until set the timestamps read 0 and the
 * user ids null.
 */
package com.appdynamics.platform.services.entitystore.model.entity;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

public abstract class ScopedConfigEntity<I extends EntityId, K extends NaturalKey> extends ConfigEntity<I,K> {

    private long createdOn;
    private long modifiedOn;
    private UuidEntityId createdBy;
    private UuidEntityId modifiedBy;

    protected ScopedConfigEntity(I id, NameEntityId typeId, UuidEntityId accountId) {
        super(id,typeId,accountId);
    }

    protected ScopedConfigEntity(Class<I> idType, NameEntityId typeId, UuidEntityId accountId) {
        super(idType,typeId,accountId);
    }

    /**
     * The override means getModifiedOn and setModifiedOn on this type read and write only this
     * class's field.
     */
    @Override
    public long getModifiedOn() {
        return modifiedOn;
    }

    @Override
    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn=modifiedOn;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public UuidEntityId getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(UuidEntityId createdBy) {
        this.createdBy = createdBy;
    }

    public UuidEntityId getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(UuidEntityId modifiedBy) {
        this.modifiedBy = modifiedBy;
    }
}
