/*
 * Identifies an entity by its name inside one application and account: application id, name and
 * account id together form the key, and two keys match only when all three are equal and both are
 * exactly this class.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Natural key of an entity named uniquely within an application, of the given account.
 */
public class ApplicationIdScopedNameNaturalKey extends NaturalKey {
    private UuidEntityId id;
    private String name;
    private UuidEntityId accountId;

    public ApplicationIdScopedNameNaturalKey(@JsonProperty("id") UuidEntityId id,
            @JsonProperty("name") String name,
            @JsonProperty("accountId") UuidEntityId accountId) {
        this.id = id;
        this.name = name;
        this.accountId = accountId;
    }

    public UuidEntityId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UuidEntityId getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        // Leaves out accountId, so two keys differing only in account print the same text yet are
        // unequal.
        return id + ":" + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a key of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        ApplicationIdScopedNameNaturalKey that = (ApplicationIdScopedNameNaturalKey) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(accountId, that.accountId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, accountId);
    }
}
