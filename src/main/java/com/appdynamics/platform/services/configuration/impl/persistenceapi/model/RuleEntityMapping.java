/*
 * Immutable pairing of a rule id with the id of one related entity; the constructor uses Guava
 * checkNotNull, so a null for either id throws NullPointerException.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.base.Preconditions;

/**
 * Represents mapping for rule to related entity
 */
public class RuleEntityMapping {

    private final UuidEntityId ruleId;
    private final UuidEntityId entityId;

    public RuleEntityMapping(UuidEntityId ruleId, UuidEntityId entityId) {

        Preconditions.checkNotNull(ruleId);
        Preconditions.checkNotNull(entityId);

        this.ruleId = ruleId;
        this.entityId = entityId;
    }

    public UuidEntityId getRuleId() {
        return ruleId;
    }

    public UuidEntityId getEntityId() {
        return entityId;
    }
}
