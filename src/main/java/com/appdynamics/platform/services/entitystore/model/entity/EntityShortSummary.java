/*
 * Immutable pair of an entity id and name, both plain strings, compared by value.
 */
package com.appdynamics.platform.services.entitystore.model.entity;

import java.util.Objects;

/**
 * Id and name of an entity, as read by the short summary queries.
 */
public class EntityShortSummary {

    private final String id;
    private final String name;

    public EntityShortSummary(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality and hash use both fields and accept nulls, so two summaries with the same id but
     * different names are distinct, for example in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntityShortSummary that = (EntityShortSummary) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }
}
