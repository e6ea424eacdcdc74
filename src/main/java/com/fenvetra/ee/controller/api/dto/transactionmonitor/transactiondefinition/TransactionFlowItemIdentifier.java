/*
 * Identifies a flow item in one of three ways: a tier id, an unresolved backend call id, or an
 * explicit EntityDefinition that, once set, overrides both ids. getEntityType and getEntityId
 * resolve the identity in that order. equals, hashCode, toString and getEntityDefinition are all
 * built on those two getters. So two identifiers built different ways are equal when they resolve
 * to the same type and id.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.io.Serializable;

/**
 * Identifies an item of a transaction flow: a tier, an unresolved backend call or another entity.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionFlowItemIdentifier implements Serializable {
    private static final long serialVersionUID = 1L;

    private long componentId;
    private long unresolvedBackendCallId;
    /**
     * Selects which of the two ids is read; the other is ignored while no entity definition is
     * set.
     */
    private boolean componentIdentifier;

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public long getUnresolvedBackendCallId() {
        return unresolvedBackendCallId;
    }

    public void setUnresolvedBackendCallId(long unresolvedBackendCallId) {
        this.unresolvedBackendCallId = unresolvedBackendCallId;
    }

    public boolean isComponentIdentifier() {
        return componentIdentifier;
    }

    public void setComponentIdentifier(boolean componentIdentifier) {
        this.componentIdentifier = componentIdentifier;
    }

    /**
     * The entity identified, when it is neither a tier nor an unresolved backend call.
     */
    private EntityDefinition entityDefinitionValue;

    public TransactionFlowItemIdentifier() {
    }

    /**
     * Identifies the tier with the given id.
     */
    public TransactionFlowItemIdentifier(long componentId) {
        this(componentId, true);
    }

    /**
     * Identifies a tier when isComponent is true, an unresolved backend call otherwise.
     */
    public TransactionFlowItemIdentifier(long id, boolean isComponent) {
        // The id not chosen stays 0.
        this.componentIdentifier = isComponent;
        if (isComponent) {
            this.componentId = id;
        } else {
            this.unresolvedBackendCallId = id;
        }
    }

    /**
     * A copy of the given identifier.
     */
    public TransactionFlowItemIdentifier(TransactionFlowItemIdentifier that) {
        this.componentId = that.componentId;
        this.unresolvedBackendCallId = that.unresolvedBackendCallId;
        this.componentIdentifier = that.componentIdentifier;
        // The copy points to the same EntityDefinition object rather than a new one.
        this.entityDefinitionValue = that.entityDefinitionValue;
    }

    /**
     * @return a copy of this identifier
     */
    public TransactionFlowItemIdentifier copy() {
        return new TransactionFlowItemIdentifier(this);
    }

    /**
     * Identifies the given entity.
     */
    public TransactionFlowItemIdentifier(EntityDefinition entityDefinition) {
        // Both ids stay 0 and componentIdentifier false; they are read again only if the
        // definition is later set to null.
        this.entityDefinitionValue = entityDefinition;
    }

    @JsonIgnore
    public boolean isUnresolvedBackendIdentifier() {
        // Also true for a default-constructed identifier, which resolves to BACKEND with id 0.
        return entityDefinitionValue == null && !componentIdentifier;
    }

    public EntityDefinition getEntityDefinition() {
        if (entityDefinitionValue != null) {
            return entityDefinitionValue;
        }
        // Builds a new definition on each call from the derived type and id, e.g. new
        // TransactionFlowItemIdentifier(7) gives APPLICATION_COMPONENT and 7; unlike the
        // JsonIgnore getters, this one is seen by Jackson.
        return new EntityDefinition(getEntityType(), getEntityId());
    }

    public void setEntityDefinition(EntityDefinition entityDefinition) {
        this.entityDefinitionValue = entityDefinition;
    }

    @JsonIgnore
    public EntityType getEntityType() {
        if (entityDefinitionValue != null) {
            return entityDefinitionValue.getEntityType();
        }
        return componentIdentifier ? EntityType.APPLICATION_COMPONENT : EntityType.BACKEND;
    }

    @JsonIgnore
    public long getEntityId() {
        if (entityDefinitionValue != null) {
            return entityDefinitionValue.getEntityId();
        }
        return componentIdentifier ? componentId : unresolvedBackendCallId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TransactionFlowItemIdentifier)) {
            return false;
        }
        TransactionFlowItemIdentifier that = (TransactionFlowItemIdentifier) obj;
        // Compares resolved values, so new TransactionFlowItemIdentifier(12, false) equals any
        // identifier whose entity definition reports BACKEND and 12.
        return getEntityType() == that.getEntityType() && getEntityId() == that.getEntityId();
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null entity type into "null" before hashing; the id is folded to
        // an int the way Long.hashCode does.
        return 31 * String.valueOf(getEntityType()).hashCode() + (int) (getEntityId() ^ (getEntityId() >>> 32));
    }

    @Override
    public String toString() {
        // Example: unresolved backend call 12 prints "BACKEND:12".
        return getEntityType() + ":" + getEntityId();
    }
}
