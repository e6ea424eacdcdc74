/*
 * Holds the common identity of an element: an id, a name, the id of its parent and a type.
 * Equality and hashing cover all four fields, and both objects must have exactly the same runtime
 * class.
 */
package com.appdynamics.dbmon.api.dtos;

import java.util.Objects;

/**
 * Base of the Cassandra elements (keyspaces and column families), each tied to its parent through
 * parentId.
 */
public abstract class CassandraElement {

    private long id;
    private String name;
    private long parentId;
    private CassandraElementType type;

    public CassandraElement() {
    }

    /**
     * Passes 0 as the id, the same value the no-arg constructor leaves, so id stays 0 until setId
     * is called.
     */
    public CassandraElement(String name, long parentId, CassandraElementType type) {
        this(0, name, parentId, type);
    }

    public CassandraElement(long id, String name, long parentId, CassandraElementType type) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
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

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public CassandraElementType getType() {
        return type;
    }

    public void setType(CassandraElementType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so two different subclasses are never equal even
        // when all four fields match.
        if (o == null || getClass() != o.getClass()) return false;
        CassandraElement that = (CassandraElement) o;
        return id == that.id && parentId == that.parentId && Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, parentId, type);
    }
}
