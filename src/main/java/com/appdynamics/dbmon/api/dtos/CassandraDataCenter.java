/*
 * Holds one Cassandra data center as a mutable value made of an id, a name and the id of the DB
 * server it belongs to, compared by all three fields.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.Objects;

/**
 * A Cassandra data center of one DB server.
 */
@UiCodeGen
public class CassandraDataCenter {

    private long id;
    private String name;
    private long dbServerId;

    /**
     * Leaves id and dbServerId at zero and name null until the setters fill them.
     */
    public CassandraDataCenter() {
    }

    public CassandraDataCenter(long id, String name, long dbServerId) {
        this.id = id;
        this.name = name;
        this.dbServerId = dbServerId;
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

    public long getDbServerId() {
        return dbServerId;
    }

    public void setDbServerId(long dbServerId) {
        this.dbServerId = dbServerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can equal this one; a null name matches
        // only another null name.
        if (!(o instanceof CassandraDataCenter)) return false;
        CassandraDataCenter that = (CassandraDataCenter) o;
        return id == that.id &&
                Objects.equals(name, that.name) &&
                dbServerId == that.dbServerId;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects share a hash code.
        return Objects.hash(id, name, dbServerId);
    }
}
