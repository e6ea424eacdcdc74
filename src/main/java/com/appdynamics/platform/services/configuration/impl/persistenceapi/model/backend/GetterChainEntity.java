/*
 * Naming configuration that adds a getter-chain string to the property name and enabled flag of a
 * backend config. As in the sibling types, equals and hashCode are keyed on id and
 * backendConfigId, and isValueEqual compares all five fields. The chain is kept as an opaque
 * string that nothing here parses or checks.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

public class GetterChainEntity implements NamingConfigEntity {

    private final UUID id;
    private final UUID backendConfigId;
    private final String propertyToExtract;
    private final boolean isEnabled;
    private final String getterChain;

    public GetterChainEntity(UUID id, UUID backendConfigId, String propertyToExtract, boolean isEnabled, String getterChain) {
        this.id = id;
        this.backendConfigId = backendConfigId;
        this.propertyToExtract = propertyToExtract;
        this.isEnabled = isEnabled;
        this.getterChain = getterChain;
    }

    public String getGetterChain() {
        return getterChain;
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
     * Equal ids make two instances equal even when their getter chains differ, so compare chains
     * through isValueEqual.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GetterChainEntity that = (GetterChainEntity) o;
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
                .add("getterChain", getterChain)
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, backendConfigId);
    }

    /**
     * Rejects other NamingConfigEntity types through the exact class check before comparing
     * fields. getterChain goes through Objects.equals, so two null chains match.
     */
    @Override
    public boolean isValueEqual(Persistable other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        GetterChainEntity that = (GetterChainEntity) other;
        return isEnabled == that.isEnabled &&
                Objects.equals(id, that.id) &&
                Objects.equals(backendConfigId, that.backendConfigId) &&
                Objects.equals(propertyToExtract, that.propertyToExtract) &&
                Objects.equals(getterChain, that.getterChain);
    }
}
