/*
 * Holds one SQL group's id, name and owning configId, with value equality and hashing over those
 * three fields.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.Objects;

/**
 * A named group of SQL queries of one configuration.
 */
@UiCodeGen
public class SQLGroup {

    private long id;
    private String name;
    private long configId;

    public SQLGroup() {
    }

    /**
     * Takes the three values as given; the no-arg form leaves id and configId at 0 and name null.
     */
    public SQLGroup(long id, String name, long configId) {
        this.id = id;
        this.name = name;
        this.configId = configId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses instanceof, a subclass instance can equal a SQLGroup that has the same
        // three fields.
        if (!(o instanceof SQLGroup)) return false;
        SQLGroup that = (SQLGroup) o;
        return id == that.id &&
                Objects.equals(name, that.name) &&
                configId == that.configId;
    }

    @Override
    public int hashCode() {
        // Hashes mutable fields, so a group changed while it is stored as a hash key can no longer
        // be found.
        return Objects.hash(id, name, configId);
    }
}
