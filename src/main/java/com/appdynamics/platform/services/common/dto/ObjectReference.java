/*
 * Immutable, serializable value that points at one entity by id, type and account id, together
 * with the entity version it refers to. Jackson builds it from JSON through the annotated
 * constructor. Equality and hashing cover all four fields, so two references to the same entity at
 * different versions are distinct keys.
 */
package com.appdynamics.platform.services.common.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * Reference to an entity (id, entity type id, account id) with the version of the entity; the
 * plain Java form of CommonModel.ObjectReference.
 */
public class ObjectReference implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String type;
    private final String accountId;
    private final long version;

    @JsonCreator
    public ObjectReference(@JsonProperty("id") String id, @JsonProperty("type") String type,
                           @JsonProperty("accountId") String accountId, @JsonProperty("version") long version) {
        this.id = id;
        this.type = type;
        this.accountId = accountId;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getAccountId() {
        return accountId;
    }

    public long getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals a plain
        // ObjectReference.
        if (o == null || getClass() != o.getClass()) return false;
        ObjectReference that = (ObjectReference) o;
        // Null strings are allowed; two references with a null id and equal other fields are
        // equal.
        return version == that.version && Objects.equals(id, that.id) && Objects.equals(type, that.type)
                && Objects.equals(accountId, that.accountId);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps hash-based collections consistent.
        return Objects.hash(id, type, accountId, version);
    }

    @Override
    public String toString() {
        return "ObjectReference{id=" + id + ", type=" + type + ", accountId=" + accountId + ", version=" + version + '}';
    }
}
