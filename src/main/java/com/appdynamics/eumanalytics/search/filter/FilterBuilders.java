/*
 * Static factory methods for each filter element type, so callers can build query conditions
 * without calling the constructors. The class cannot be instantiated. Results compose: a nested or
 * negated element wraps another element.
 */
package com.appdynamics.eumanalytics.search.filter;

import java.util.Collection;

public final class FilterBuilders {

    private FilterBuilders() {
    }

    public static TermFilterElement termFilterElement(String fieldName, Object value) {
        return new TermFilterElement(fieldName, value);
    }

    public static TermsFilterElement termsFilterElement(String fieldName, Object[] values) {
        return new TermsFilterElement(fieldName, values);
    }

    /**
     * Copies the collection into a new array with toArray. A null collection throws
     * NullPointerException here.
     */
    public static TermsFilterElement termsFilterElement(String fieldName, Collection<?> values) {
        return new TermsFilterElement(fieldName, values.toArray());
    }

    public static RangeFilterElement rangeFilterElement(String fieldName, long from, long to) {
        return new RangeFilterElement(fieldName, from, to);
    }

    public static NestedFilterElement nestedFilterElement(String path, FilterElement filter) {
        return new NestedFilterElement(path, filter);
    }

    public static NotFilterElement notFilterElement(FilterElement filter) {
        return new NotFilterElement(filter);
    }
}
