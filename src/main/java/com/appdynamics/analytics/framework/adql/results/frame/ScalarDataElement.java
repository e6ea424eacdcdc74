package com.appdynamics.analytics.framework.adql.results.frame;

import java.util.Optional;

/**
 * A single value: a number, text, boolean or null.
 */
public class ScalarDataElement extends DataElement {

    private final Object value;

    public ScalarDataElement(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean isArray() {
        return false;
    }

    @Override
    public ScalarDataElement asScalarDataElement() {
        return this;
    }

    public boolean isNumeric() {
        return value instanceof Number;
    }

    /**
     * @return the value when it is a number, empty otherwise
     */
    public Optional<Number> asNumber() {
        return value instanceof Number ? Optional.of((Number) value) : Optional.empty();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
