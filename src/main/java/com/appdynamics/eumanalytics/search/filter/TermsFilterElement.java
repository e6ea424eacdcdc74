/*
 * A multi-value condition that keeps the caller's array as given, without copying it, so later
 * changes to that array show through getValues. toString renders the array with Arrays.toString,
 * for example TermsFilterElement{status in [OK, FAILED]}.
 */
package com.appdynamics.eumanalytics.search.filter;

import java.util.Arrays;

/**
 * Matches records whose field equals any of the values.
 */
public class TermsFilterElement extends FilterElement {

    private static final long serialVersionUID = 1L;

    private final Object[] values;

    public TermsFilterElement(String fieldName, Object[] values) {
        super(fieldName);
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "TermsFilterElement{" + getFieldName() + " in " + Arrays.toString(values) + "}";
    }
}
