/*
 * Value pair of a backend type and a property name, with equality defined on both fields. Because
 * the two fields are the whole value, isValueEqual simply delegates to equals.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.google.common.base.MoreObjects;

import java.util.Objects;

public class BackendPropertyRowResult implements Persistable {

    private final String backendType;
    private final String property;

    public BackendPropertyRowResult(String backendType, String property) {
        this.backendType = backendType;
        this.property = property;
    }

    public String getBackendType() {
        return backendType;
    }

    public String getProperty() {
        return property;
    }

    /**
     * Returns false for null and for any other Persistable class, through the getClass check in
     * equals.
     */
    @Override
    public boolean isValueEqual(Persistable other) {
        return equals(other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BackendPropertyRowResult that = (BackendPropertyRowResult) o;
        return Objects.equals(backendType, that.backendType) &&
                Objects.equals(property, that.property);
    }

    @Override
    public int hashCode() {
        return Objects.hash(backendType, property);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("backendType", backendType)
                .add("property", property)
                .toString();
    }
}
