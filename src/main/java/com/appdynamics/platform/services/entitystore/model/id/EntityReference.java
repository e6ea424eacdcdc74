/*
 * Immutable, serializable value naming an entity by id, type id and account; Jackson rebuilds it
 * through the annotated constructor. Equality covers all three parts, so the same id under another
 * type or account is a different reference.
 */
package com.appdynamics.platform.services.entitystore.model.id;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Reference to a persisted entity: its id, its entity type id and the account it belongs to.
 */
public class EntityReference<T extends EntityId> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Must not be null for equals to work, since equals calls id.equals directly; typeId and
     * accountId may be null, as the mappers pass for a missing type or account.
     */
    private final T id;
    private final NameEntityId typeId;
    private final UuidEntityId accountId;

    @JsonCreator
    public EntityReference(@JsonProperty("id") T id, @JsonProperty("typeId") NameEntityId typeId,
                           @JsonProperty("accountId") UuidEntityId accountId) {
        this.id = id;
        this.typeId = typeId;
        this.accountId = accountId;
    }

    public T getId() {
        return id;
    }

    public NameEntityId getTypeId() {
        return typeId;
    }

    public UuidEntityId getAccountId() {
        return accountId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityReference<?> that = (EntityReference<?>) o;
        return id.equals(that.id) && Objects.equals(typeId, that.typeId) && Objects.equals(accountId, that.accountId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, typeId, accountId);
    }

    @Override
    public String toString() {
        return "EntityReference{id=" + id + ", typeId=" + typeId + ", accountId=" + accountId + '}';
    }
}
