/*
 * Natural key for entity store lookups, built from an optional application id, a required name and
 * an optional description. Jackson creates it from JSON, and equals, hashCode and toString all use
 * these three fields.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Natural key of a configuration rule: its application, name and description.
 */
public class ConfigRuleKey extends NaturalKey {

    private final UuidEntityId appId;
    private final String name;
    private final String description;

    @JsonCreator
    public ConfigRuleKey(@JsonProperty("appId") UuidEntityId appId, @JsonProperty("name") String name,
                         @JsonProperty("description") String description) {
        // A null name is refused here, so equals can call name.equals without its own null check.
        if (name == null) {
            throw new IllegalArgumentException("null name");
        }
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
    public String toString() {
        // A null appId prints as an empty string while a null description prints as null. For
        // example, appId null, name x and description null give "" + SEPARATOR + "x" + SEPARATOR +
        // "null".
        return (appId == null ? "" : appId.getIdString()) + SEPARATOR + name + SEPARATOR + description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigRuleKey that = (ConfigRuleKey) o;
        return Objects.equals(appId, that.appId) && name.equals(that.name) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, name, description);
    }
}
