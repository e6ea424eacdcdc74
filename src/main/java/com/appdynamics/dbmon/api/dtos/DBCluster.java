/*
 * Holds one cluster record, linked to its configuration by configId, with value equality and
 * hashing over id, name, configId and type.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.Objects;

/**
 * A database cluster of one configuration.
 */
@UiCodeGen
public class DBCluster {

    private long id;
    private String name;
    private long configId;
    private DBClusterType type;

    public DBCluster() {
    }

    /**
     * Takes all four values as given; the no-arg form leaves id and configId at 0 and name and
     * type null.
     */
    public DBCluster(long id, String name, long configId, DBClusterType type) {
        this.id = id;
        this.name = name;
        this.configId = configId;
        this.type = type;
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

    public DBClusterType getType() {
        return type;
    }

    public void setType(DBClusterType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses instanceof, a subclass instance can equal a DBCluster that has the
        // same four fields, which a getClass check would not allow.
        if (!(o instanceof DBCluster)) return false;
        DBCluster that = (DBCluster) o;
        return id == that.id &&
                Objects.equals(name, that.name) &&
                configId == that.configId &&
                Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so objects that compare equal always hash alike.
        return Objects.hash(id, name, configId, type);
    }
}
