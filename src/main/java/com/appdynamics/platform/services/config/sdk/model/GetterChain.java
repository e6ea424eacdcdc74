/*
 * Naming config of type GETTER_CHAIN carrying one extra string, the getter chain, which it adds to
 * the parent's equality and hash.
 */
package com.appdynamics.platform.services.config.sdk.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * Names the backend with the result of a getter chain applied to the property.
 */
public class GetterChain extends NamingConfig {

    private final String getterChain;

    @JsonCreator
    public GetterChain(@JsonProperty("id") UUID id,
                       @JsonProperty("propertyToExtract") String propertyToExtract,
                       @JsonProperty("enabled") boolean isEnabled,
                       @JsonProperty("getterChain") String getterChain) {
        super(id, propertyToExtract, isEnabled, Type.GETTER_CHAIN);
        this.getterChain = getterChain;
    }

    public String getGetterChain() {
        return getterChain;
    }

    @Override
    public boolean equals(Object o) {
        // The short-circuit runs the cast only after super.equals has confirmed the same class, so
        // null or a different type returns false without a ClassCastException.
        return super.equals(o) && Objects.equals(getterChain, ((GetterChain) o).getterChain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getterChain);
    }
}
