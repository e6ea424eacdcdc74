/*
 * A filter condition on a long field with a lower and an upper bound. toString shows them as an
 * interval: a field named duration with bounds 100 and 500 prints RangeFilterElement{duration in
 * [100, 500]}. The bounds are not checked against each other.
 */
package com.appdynamics.eumanalytics.search.filter;

/**
 * Matches records whose field lies between the bounds, both included.
 */
public class RangeFilterElement extends FilterElement {

    private static final long serialVersionUID = 1L;

    private final long from;
    private final long to;

    public RangeFilterElement(String fieldName, long from, long to) {
        super(fieldName);
        this.from = from;
        this.to = to;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "RangeFilterElement{" + getFieldName() + " in [" + from + ", " + to + "]}";
    }
}
