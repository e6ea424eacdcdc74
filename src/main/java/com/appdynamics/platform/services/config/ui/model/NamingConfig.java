/*
 * Abstract base of the naming configs. It holds the id, property name, enabled flag and type,
 * which every subclass sets through the protected constructor. Jackson reads the JSON type
 * property to pick the subclass, and that subclass's creator then builds the object. Each subclass
 * passes its own Type constant, so the type field always matches the class. Subclass equals and
 * hashCode call these versions and add their own fields.
 */
package com.appdynamics.platform.services.config.ui.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Objects;
import java.util.UUID;

/**
 * How a backend name is built from a property of the backend call. The type tells which subclass
 * the config is.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonSubTypes({
        // Each name here is spelled like a Type constant, so the value getType writes out selects
        // the same class when it is read back. A new subclass needs both an entry here and a
        // matching constant.
        @JsonSubTypes.Type(value = FirstNSegments.class, name = "FIRST_N_SEGMENTS"),
        @JsonSubTypes.Type(value = LastNSegments.class, name = "LAST_N_SEGMENTS"),
        @JsonSubTypes.Type(value = EntireProperty.class, name = "ENTIRE_PROPERTY"),
        @JsonSubTypes.Type(value = GetterChain.class, name = "GETTER_CHAIN"),
        @JsonSubTypes.Type(value = SelectedSegments.class, name = "SELECTED_SEGMENTS"),
        @JsonSubTypes.Type(value = Regex.class, name = "REGEX")
})
public abstract class NamingConfig {

    public enum Type {
        FIRST_N_SEGMENTS,
        LAST_N_SEGMENTS,
        ENTIRE_PROPERTY,
        GETTER_CHAIN,
        SELECTED_SEGMENTS,
        REGEX
    }

    private final UUID id;
    private final String propertyToExtract;
    private final boolean isEnabled;
    private final Type type;

    protected NamingConfig(UUID id, String propertyToExtract, boolean isEnabled, Type type) {
        this.id = id;
        this.propertyToExtract = propertyToExtract;
        this.isEnabled = isEnabled;
        this.type = type;
    }

    public UUID getId() {
        return id;
    }

    public String getPropertyToExtract() {
        return propertyToExtract;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes here is what lets the subclass equals methods cast without an
        // instanceof check.
        if (o == null || getClass() != o.getClass()) return false;
        NamingConfig that = (NamingConfig) o;
        return isEnabled == that.isEnabled && Objects.equals(id, that.id)
                && Objects.equals(propertyToExtract, that.propertyToExtract) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, propertyToExtract, isEnabled, type);
    }

    @Override
    public String toString() {
        // Prints the class name in place of the type. Subclass fields are left out, because no
        // subclass overrides this method.
        return getClass().getSimpleName() + "{id=" + id + ", propertyToExtract=" + propertyToExtract + ", isEnabled="
                + isEnabled + '}';
    }
}
