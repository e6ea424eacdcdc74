package com.appdynamics.eumanalytics.search.query;

import java.io.Serializable;

/**
 * A named aggregation over a field; its result is read back under the name.
 */
public abstract class Aggregator implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String fieldName;
    private Aggregator subAggregation;

    protected Aggregator(String name, String fieldName) {
        this.name = name;
        this.fieldName = fieldName;
    }

    public String getName() {
        return name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Aggregator getSubAggregation() {
        return subAggregation;
    }

    /**
     * Aggregates each bucket of this aggregation again.
     */
    public void setSubAggregation(Aggregator subAggregation) {
        this.subAggregation = subAggregation;
    }
}
