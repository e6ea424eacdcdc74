/*
 * Identifies an entity by its name inside one machine, pairing the machine id with the name; the
 * pair drives equals, hashCode and the id:name text form.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Natural key of an entity named uniquely within a machine.
 */
public class MachineIdScopedNameNaturalKey extends NaturalKey {
    private UuidEntityId id;
    private String name;

    public MachineIdScopedNameNaturalKey(@JsonProperty("id") UuidEntityId id,
            @JsonProperty("name") String name) {

        this.id = id;
        this.name = name;

    }

    public UuidEntityId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Joins the id's text and the name with a colon; a null name prints as null.
        return id + ":" + name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps this key from equaling a TierIdScopedNameNaturalKey with the
        // same id and name.
        if (o == null || getClass() != o.getClass()) return false;
        MachineIdScopedNameNaturalKey that = (MachineIdScopedNameNaturalKey) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
