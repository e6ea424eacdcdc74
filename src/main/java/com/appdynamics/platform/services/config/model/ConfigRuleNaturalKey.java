/*
 * Identifies a configuration rule by application id, name and description. All three fields take
 * part in equals and hashCode, so two rules with the same name but different descriptions are
 * different keys. Nulls are allowed in any field.
 */
package com.appdynamics.platform.services.config.model;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Objects;

/**
 * Identifies a configuration rule of an application by its name and description.
 */
public class ConfigRuleNaturalKey {

    private final UuidEntityId appId;
    private final String name;
    private final String description;

    public ConfigRuleNaturalKey(UuidEntityId appId, String name, String description) {
        this.appId = appId;
        this.name = name;
        this.description = description;
    }

    public UuidEntityId getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison keeps a subclass from equalling this class.
        if (o == null || getClass() != o.getClass()) return false;
        ConfigRuleNaturalKey that = (ConfigRuleNaturalKey) o;
        // Description counts as well: name "a" with description "x" differs from name "a" with
        // description "y".
        return Objects.equals(appId, that.appId) && Objects.equals(name, that.name)
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, keeping map lookups consistent.
        return Objects.hash(appId, name, description);
    }

    @Override
    public String toString() {
        return "ConfigRuleNaturalKey{appId=" + appId + ", name=" + name + ", description=" + description + '}';
    }
}
