/*
 * A single-value equality condition. toString prints it as field=value, for example
 * TermFilterElement{status=OK}, and a null value appears as null.
 */
package com.appdynamics.eumanalytics.search.filter;

/**
 * Matches records whose field equals the value.
 */
public class TermFilterElement extends FilterElement {

    private static final long serialVersionUID = 1L;

    private final Object value;

    public TermFilterElement(String fieldName, Object value) {
        super(fieldName);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "TermFilterElement{" + getFieldName() + "=" + value + "}";
    }
}
