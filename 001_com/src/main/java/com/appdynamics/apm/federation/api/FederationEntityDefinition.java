package com.appdynamics.apm.federation.api;

import com.fenvetra.ee.controller.api.constants.EntityType;

public class FederationEntityDefinition {
    private EntityType entityType;
    private long entityId;
    private String string;
    private String federatedEntityId;

    public FederationEntityDefinition() {
    }

    public FederationEntityDefinition(String string, String federatedEntityId) {
        this.string = string;
        this.federatedEntityId = federatedEntityId;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public long getEntityId() {
        return entityId;
    }

    public String getString() {
        return string;
    }

    public String getFederatedEntityId() {
        return federatedEntityId;
    }
}
