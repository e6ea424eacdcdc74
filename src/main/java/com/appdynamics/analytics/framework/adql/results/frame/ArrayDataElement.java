/*
 * Holds a list of result elements as one cell value. It answers true to isArray and returns itself
 * from asArray, while asScalarDataElement still throws.
 */
package com.appdynamics.analytics.framework.adql.results.frame;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * An ordered list of elements, such as the values of a "stats" aggregation.
 */
public class ArrayDataElement extends DataElement {

    private final List<DataElement> elements;

    public ArrayDataElement(List<DataElement> elements) {
        // The Guava copy is immutable and rejects null elements.
        this.elements = ImmutableList.copyOf(elements);
    }

    public List<DataElement> elements() {
        return elements;
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public ArrayDataElement asArray() {
        return this;
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
