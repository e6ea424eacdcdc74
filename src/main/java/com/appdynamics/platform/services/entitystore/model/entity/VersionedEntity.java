/*
 * Adds a version counter and a last-modified timestamp to Entity, both starting at 0 and both
 * marked @SearchInclude.
 */
package com.appdynamics.platform.services.entitystore.model.entity;

import com.appdynamics.platform.services.entitystore.model.features.SearchInclude;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.appdynamics.platform.services.time.SystemTime;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public abstract class VersionedEntity<I extends EntityId, K extends NaturalKey> extends Entity<I,K> {

    @SearchInclude
    private long version;
    @SearchInclude
    private long modifiedOn;

    protected VersionedEntity(I id, NameEntityId typeId, UuidEntityId accountId) {
        super(id,typeId,accountId);
    }

    protected VersionedEntity(Class<I> idType, NameEntityId typeId, UuidEntityId accountId) {
        super(idType,typeId,accountId);
    }

    public long getVersion() {
        return version;
    }

    /**
     * Accepts any value, including one lower than the current version.
     */
    public void setVersion(long version) {
        this.version = version;
    }

    public long getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    /**
     * Bumps the version and stamps the time together; a version of 3 becomes 4 and modifiedOn
     * takes the current SystemTime reading.
     */
    public void incrementVersion(SystemTime systemTime) {
        version++;
        modifiedOn = systemTime.getSystemTime();
    }

    /**
     * Refreshes modifiedOn only; the version stays as is, unlike incrementVersion.
     */
    public void touch(SystemTime systemTime) {
        modifiedOn = systemTime.getSystemTime();
    }
}
