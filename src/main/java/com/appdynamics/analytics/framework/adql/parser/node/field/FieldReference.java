/*
 * Names an event field, which visitors reach through visitFieldReference and which serializes as
 * the bare field name, with no quoting or escaping.
 */
package com.appdynamics.analytics.framework.adql.parser.node.field;

import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;

import java.util.Objects;

/**
 * A reference to an event field by name.
 */
public class FieldReference implements ValueReference {

    private final String fieldName;

    protected FieldReference(String fieldName) {
        // A null name fails here at construction, so equals, hashCode and serializeToString use
        // the name without checks.
        this.fieldName = Objects.requireNonNull(fieldName, "fieldName");
    }

    public static FieldReference named(String fieldName) {
        return new FieldReference(fieldName);
    }

    public String getFieldName() {
        return fieldName;
    }

    @Override
    public <R, C> R accept(ValueReferenceVisitor<R, C> visitor, C context) {
        return visitor.visitFieldReference(this, context);
    }

    @Override
    public String serializeToString() {
        return fieldName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain
        // FieldReference with the same name.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return fieldName.equals(((FieldReference) o).fieldName);
    }

    @Override
    public int hashCode() {
        return fieldName.hashCode();
    }

    @Override
    public String toString() {
        return serializeToString();
    }
}
