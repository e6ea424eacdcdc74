/*
 * Per-application EUM settings kept in the entity store: fixed application and account ids, plus
 * optional component, node and last synthetic event ids and an EUM app name. Value equality,
 * hashing and isValueEqual all cover the same six fields, so a change to any one field makes two
 * copies unequal.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Objects;

public class ApplicationEumProperties implements Persistable {
    private UuidEntityId accountId;
    private UuidEntityId applicationId;
    private UuidEntityId fakeComponentId;
    private UuidEntityId fakeNodeId;
    private UuidEntityId lastSynthEventId;
    private String eumAppName;

    /**
     * Only the two ids are set here, and they have no setters; the other four fields stay null
     * until their setters run.
     */
    public ApplicationEumProperties(final UuidEntityId applicationId, final UuidEntityId accountId) {
        this.applicationId = applicationId;
        this.accountId = accountId;
    }

    public UuidEntityId getFakeComponentId() {
        return fakeComponentId;
    }

    public void setFakeComponentId(UuidEntityId fakeComponentId) {
        this.fakeComponentId = fakeComponentId;
    }

    public UuidEntityId getFakeNodeId() {
        return fakeNodeId;
    }

    public void setFakeNodeId(UuidEntityId fakeNodeId) {
        this.fakeNodeId = fakeNodeId;
    }

    public UuidEntityId getLastSynthEventId() {
        return lastSynthEventId;
    }

    public void setLastSynthEventId(UuidEntityId lastSynthEventId) {
        this.lastSynthEventId = lastSynthEventId;
    }

    public UuidEntityId getApplicationId() {
        return applicationId;
    }

    public UuidEntityId getAccountId() {
        return accountId;
    }

    public String getEumAppName() {
        return eumAppName;
    }

    public void setEumAppName(final String eumAppName) {
        this.eumAppName = eumAppName;
    }

    @Override
    public boolean isValueEqual(final Persistable obj) {
        // Same as equals, so two copies match only when all six fields match.
        return this.equals(obj);
    }

    @Override
    public boolean equals(final Object obj) {
        // The instanceof test also rejects null and accepts subclasses.
        if (!(obj instanceof ApplicationEumProperties)) {
            return false;
        }
        final ApplicationEumProperties other = (ApplicationEumProperties) obj;
        // Objects.equals counts two nulls in the same field as equal.
        return Objects.equals(this.eumAppName, other.eumAppName)
                && Objects.equals(this.applicationId, other.applicationId)
                && Objects.equals(this.accountId, other.accountId)
                && Objects.equals(this.fakeComponentId, other.fakeComponentId)
                && Objects.equals(this.fakeNodeId, other.fakeNodeId)
                && Objects.equals(this.lastSynthEventId, other.lastSynthEventId);
    }

    @Override
    public int hashCode() {
        // Uses seed 17 and multiplier 31, and null fields add 0. With every field null, the result
        // is 17 times 31 to the sixth, which is 15087562577, wrapped to the int -2092306607.
        int hash = 17;
        hash = 31 * hash + (eumAppName == null ? 0 : eumAppName.hashCode());
        hash = 31 * hash + (applicationId == null ? 0 : applicationId.hashCode());
        hash = 31 * hash + (accountId == null ? 0 : accountId.hashCode());
        hash = 31 * hash + (fakeComponentId == null ? 0 : fakeComponentId.hashCode());
        hash = 31 * hash + (fakeNodeId == null ? 0 : fakeNodeId.hashCode());
        hash = 31 * hash + (lastSynthEventId == null ? 0 : lastSynthEventId.hashCode());
        return hash;
    }
}
