/*
 * Wraps a literal query value with the field type set by the factory overload that built it, and
 * renders it back as ADQL text. Visitors reach it through accept. Equality covers both value and
 * type, so the same number built as an int and as a long gives two different constants.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.controller.dto.mapping.FieldType;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ValueReferenceVisitor;

import java.util.Objects;

/**
 * A constant value in a query, with the field type it is written as.
 */
public class ConstantReference implements ValueReference {

    private final Object value;
    private final FieldType outputFieldType;

    /**
     * Private so every instance comes from an of overload, which fixes the type from the Java
     * argument type.
     */
    private ConstantReference(Object value, FieldType outputFieldType) {
        this.value = value;
        this.outputFieldType = outputFieldType;
    }

    public static ConstantReference of(String value) {
        return new ConstantReference(value, FieldType.STRING);
    }

    public static ConstantReference of(long value) {
        return new ConstantReference(value, FieldType.LONG);
    }

    public static ConstantReference of(int value) {
        return new ConstantReference(value, FieldType.INTEGER);
    }

    public static ConstantReference of(double value) {
        return new ConstantReference(value, FieldType.DOUBLE);
    }

    public static ConstantReference of(boolean value) {
        return new ConstantReference(value, FieldType.BOOLEAN);
    }

    public Object getValue() {
        return value;
    }

    public FieldType getOutputFieldType() {
        return outputFieldType;
    }

    @Override
    public <R, C> R accept(ValueReferenceVisitor<R, C> visitor, C context) {
        return visitor.visitConstantReference(this, context);
    }

    /**
     * Strings are single quoted, with single quotes and backslashes escaped; other values are
     * written as they print.
     */
    @Override
    public String serializeToString() {
        // Reached only through of(String) with null, since the other overloads box a primitive;
        // the result is the unquoted word null.
        if (value == null) {
            return "null";
        }
        if (outputFieldType == FieldType.STRING) {
            return quote(value.toString());
        }
        return value.toString();
    }

    static String quote(String text) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again; O'Brien becomes 'O\'Brien' and a\b becomes 'a\\b'.
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConstantReference)) {
            return false;
        }
        ConstantReference that = (ConstantReference) o;
        // of(1) and of(1L) differ here, because Integer.equals(Long) is false and the field types
        // are INTEGER and LONG.
        return Objects.equals(value, that.value) && outputFieldType == that.outputFieldType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, outputFieldType);
    }

    @Override
    public String toString() {
        return serializeToString();
    }
}
