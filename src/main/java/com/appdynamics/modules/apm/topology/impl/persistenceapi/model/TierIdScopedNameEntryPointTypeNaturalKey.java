package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Natural key made of an id, a name and an entry point type string; equality and hashing use all
 * three parts.
 */
public final class TierIdScopedNameEntryPointTypeNaturalKey extends NaturalKey {

    private UuidEntityId id;
    private String name;
    private String entryPointType;

    /**
     * Jackson creator; the three JSON properties map one-to-one to the fields, which have no
     * setters afterwards.
     */
    public TierIdScopedNameEntryPointTypeNaturalKey(@JsonProperty("id") UuidEntityId id,
                                                    @JsonProperty("name") String name,
                                                    @JsonProperty("entryPointType") String entryPointType) {
        this.id = id;
        this.name = name;
        this.entryPointType = entryPointType;
    }

    public UuidEntityId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    @Override
    public String toString() {
        // Joins the three parts with colons, in the form "<id>:name:type".
        return id + ":" + name + ":" + entryPointType;
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj != null) && obj instanceof TierIdScopedNameEntryPointTypeNaturalKey) {
            TierIdScopedNameEntryPointTypeNaturalKey other = TierIdScopedNameEntryPointTypeNaturalKey.class.cast(obj);
            // All three fields of this key must be non-null: a null id, name or type here throws
            // NullPointerException rather than returning false.
            return (id.equals(other.getId()) &&
                    name.equals(other.getName()) &&
                    entryPointType.equals(other.getEntryPointType()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the same three fields that equals compares, so equal keys always hash alike:
        // ((17*31 + h(id))*31 + h(name))*31 + h(entryPointType), with int overflow wrapping
        // silently.
        int hash = 17;
        hash = 31*hash + id.hashCode();
        hash = 31*hash + name.hashCode();
        hash = 31*hash + entryPointType.hashCode();
        return hash;
    }
}
