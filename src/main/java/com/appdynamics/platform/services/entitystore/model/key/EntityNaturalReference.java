/*
 * Immutable, serializable value naming an entity by its natural key rather than its id, together
 * with its type id and account; Jackson builds it through the annotated constructor. The key is
 * the only part that must be present, which lets equals and hashCode rely on the key's own
 * equality.
 */
package com.appdynamics.platform.services.entitystore.model.key;

import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Reference to an entity by its natural key, its entity type id and its account.
 */
public class EntityNaturalReference<K extends NaturalKey> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final K key;
    private final NameEntityId typeId;
    private final UuidEntityId accountId;

    @JsonCreator
    public EntityNaturalReference(@JsonProperty("key") K key, @JsonProperty("typeId") NameEntityId typeId,
                                  @JsonProperty("accountId") UuidEntityId accountId) {
        // Rejecting a null key here keeps key.equals in equals from failing; typeId and accountId
        // may stay null.
        if (key == null) {
            throw new IllegalArgumentException("null natural key");
        }
        this.key = key;
        this.typeId = typeId;
        this.accountId = accountId;
    }

    public K getKey() {
        return key;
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
        EntityNaturalReference<?> that = (EntityNaturalReference<?>) o;
        // Key equality is the key class's own: with NameNaturalKey keys, references to "Orders"
        // and "orders" of the same type and account are equal.
        return key.equals(that.key) && Objects.equals(typeId, that.typeId)
                && Objects.equals(accountId, that.accountId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, typeId, accountId);
    }

    @Override
    public String toString() {
        return "EntityNaturalReference{key=" + key + ", typeId=" + typeId + ", accountId=" + accountId + '}';
    }
}
