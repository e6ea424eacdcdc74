/*
 * Simplest naming configuration: a property to extract and an enabled flag, tied to a backend
 * config. equals and hashCode use id and backendConfigId only, and isValueEqual also compares the
 * property and the flag.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

public class EntirePropertyEntity implements NamingConfigEntity {
    private final UUID id;
    private final UUID backendConfigId;
    private final String propertyToExtract;
    private final boolean isEnabled;

    public EntirePropertyEntity(UUID id, UUID backendConfigId, String propertyToExtract, boolean isEnabled) {
        this.id = id;
        this.backendConfigId = backendConfigId;
        this.propertyToExtract = propertyToExtract;
        this.isEnabled = isEnabled;
    }

    @Override
    public UUID getBackendConfigId() {
        return backendConfigId;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getPropertyToExtract() {
        return propertyToExtract;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * An exact class match is required, so this never equals another NamingConfigEntity type even
     * when the ids are the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntirePropertyEntity that = (EntirePropertyEntity) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(backendConfigId, that.backendConfigId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("backendConfigId", backendConfigId)
                .add("propertyToExtract", propertyToExtract)
                .add("isEnabled", isEnabled)
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, backendConfigId);
    }

    /**
     * Checks the same ids as equals, then the property name and the flag. Null property names on
     * both sides compare equal through Objects.equals.
     */
    @Override
    public boolean isValueEqual(Persistable other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        EntirePropertyEntity that = (EntirePropertyEntity) other;
        return isEnabled == that.isEnabled &&
                Objects.equals(id, that.id) &&
                Objects.equals(backendConfigId, that.backendConfigId) &&
                Objects.equals(propertyToExtract, that.propertyToExtract);
    }
}
