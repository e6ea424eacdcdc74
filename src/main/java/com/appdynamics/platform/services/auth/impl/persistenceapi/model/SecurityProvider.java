/*
 * Value object pairing a provider type with an optional configuration name. A null type is turned
 * into INTERNAL at construction, and equality, hashing and toString use just these two fields.
 */
package com.appdynamics.platform.services.auth.impl.persistenceapi.model;

import com.appdynamics.platform.services.auth.dto.Model;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Objects;

/**
 * The security provider a user authenticates with: its type, and for external providers the name
 * of the provider configuration. Immutable.
 */
public final class SecurityProvider implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Model.SecurityProviderType type;
    private final String name;

    @JsonCreator
    public SecurityProvider(@JsonProperty("type") Model.SecurityProviderType type, @JsonProperty("name") String name) {
        // So new SecurityProvider(null, "x") equals new SecurityProvider(INTERNAL, "x"), also when
        // JSON omits the type.
        this.type = type == null ? Model.SecurityProviderType.INTERNAL : type;
        this.name = name;
    }

    public Model.SecurityProviderType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is enough here because the class is final, so no subclass can break symmetry.
        if (!(o instanceof SecurityProvider)) return false;
        SecurityProvider that = (SecurityProvider) o;
        return type == that.type && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }

    @Override
    public String toString() {
        return "SecurityProvider{type=" + type + ", name=" + name + '}';
    }
}
