/*
 * Holds the id, name and owning server id shared by server-bound entities, with equality, hashing
 * and a readable toString over those three values. The class is Serializable, so subclasses
 * inherit both these fields and the serial form.
 */
package com.appdynamics.dbmon.api.dtos;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of the named entities that belong to one DB server (schemas, users, programs, ...), tied to
 * the server through dbServerId.
 */
public abstract class DBServerSatellite implements Serializable {

    /**
     * Changing this value makes streams written with the old value fail to read, with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private long dbServerId;

    public DBServerSatellite() {
    }

    public DBServerSatellite(long id, String name, long dbServerId) {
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
        // Uses getClass, not instanceof, so subclasses with identical fields but different classes
        // are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        DBServerSatellite that = (DBServerSatellite) o;
        return id == that.id && dbServerId == that.dbServerId && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, dbServerId);
    }

    @Override
    public String toString() {
        // Starts with the runtime class name: an instance of class Foo with id 5, name a and
        // dbServerId 9 prints Foo{id=5, name=a, dbServerId=9}, and a null name prints as null.
        return getClass().getSimpleName() + "{id=" + id + ", name=" + name + ", dbServerId=" + dbServerId + "}";
    }
}
