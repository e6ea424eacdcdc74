/*
 * A mutable persistent object recording an entity id, its EntityType, a resolved name, a
 * federation configuration key and a last-seen time. Each of the five fields is a plain get/set
 * pair, and it is the type returned by the resolve and find methods of
 * IFederationEntityMetadataManagerInternal.
 */
package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.constants.EntityType;

public class FederationResolvedExternalMetadata extends APersistentObject {
    /**
     * The id is a String, as in FederationEntityDefinition, but the type here is the EntityType
     * value itself, not its name as that class stores it.
     */
    private String federatedEntityId;
    private EntityType entityType;
    private String resolvedName;
    private String federationConfigKey;
    /**
     * Primitive, so it reads 0 until set rather than null.
     */
    private long lastSeenTimestamp;

    public String getFederatedEntityId() {
        return federatedEntityId;
    }

    public void setFederatedEntityId(String federatedEntityId) {
        this.federatedEntityId = federatedEntityId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getResolvedName() {
        return resolvedName;
    }

    public void setResolvedName(String resolvedName) {
        this.resolvedName = resolvedName;
    }

    public String getFederationConfigKey() {
        return federationConfigKey;
    }

    public void setFederationConfigKey(String federationConfigKey) {
        this.federationConfigKey = federationConfigKey;
    }

    public long getLastSeenTimestamp() {
        return lastSeenTimestamp;
    }

    public void setLastSeenTimestamp(long lastSeenTimestamp) {
        this.lastSeenTimestamp = lastSeenTimestamp;
    }
}
