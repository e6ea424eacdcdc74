/*
 * Value object pairing an ObjectReference with a pool name, with equality, hashing and a text form
 * over both fields. Neither field has a setter, so values given to the two-argument constructor
 * stay fixed. The no-argument constructor leaves both fields null.
 */
package com.appdynamics.modules.apm.metricmetadata.jvm.dto;

import com.appdynamics.platform.services.common.dto.ObjectReference;

import java.util.Objects;

public class MemoryPool {
    private ObjectReference objectReference;
    private String name;

    public MemoryPool() {
    }

    public MemoryPool(ObjectReference objectReference, String name) {
        this.objectReference = objectReference;
        this.name = name;
    }

    public ObjectReference getObjectReference() {
        return objectReference;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison makes a subclass instance unequal to a MemoryPool with the same
        // fields.
        if (o == null || getClass() != o.getClass()) return false;
        MemoryPool that = (MemoryPool) o;
        // Objects.equals treats two nulls as equal, so two instances from the no-argument
        // constructor are equal.
        return Objects.equals(objectReference, that.objectReference) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal pools hash alike as set
        // members or map keys.
        return Objects.hash(objectReference, name);
    }

    @Override
    public String toString() {
        return "MemoryPool{objectReference=" + objectReference + ", name=" + name + '}';
    }
}
