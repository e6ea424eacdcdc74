package com.appdynamics.analytics.framework.adql.results.frame;

/**
 * A value of a result cell: a scalar or an array of elements.
 */
public abstract class DataElement {

    public abstract boolean isArray();

    /**
     * @throws IllegalStateException if this element is an array
     */
    public ScalarDataElement asScalarDataElement() {
        throw new IllegalStateException("Not a scalar element: " + this);
    }

    /**
     * @throws IllegalStateException if this element is a scalar
     */
    public ArrayDataElement asArray() {
        throw new IllegalStateException("Not an array element: " + this);
    }
}
