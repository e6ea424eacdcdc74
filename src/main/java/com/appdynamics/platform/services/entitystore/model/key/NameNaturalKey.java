/*
 * Natural key made of one non-empty name that compares without regard to case.
 */
package com.appdynamics.platform.services.entitystore.model.key;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.StringUtils;

public class NameNaturalKey extends NaturalKey {

    private String name;

    @JsonCreator
    public NameNaturalKey(@JsonProperty("name") String name) {
        // StringUtils.isEmpty rejects both null and "", so every key has at least one character; a
        // blank name such as " " still passes.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("null name");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return name.equalsIgnoreCase(((NameNaturalKey) o).name);
    }

    @Override
    public int hashCode() {
        // Lower-casing matches the case-insensitive equals: "Orders" and "ORDERS" are equal, and
        // both hash as "orders".
        return name.toLowerCase().hashCode();
    }
}
