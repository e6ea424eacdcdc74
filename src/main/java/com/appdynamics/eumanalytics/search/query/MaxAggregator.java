/*
 * Aggregator with no settings beyond its name and field.
 */
package com.appdynamics.eumanalytics.search.query;

/**
 * Largest value of the field.
 */
public class MaxAggregator extends Aggregator {

    private static final long serialVersionUID = 1L;

    public MaxAggregator(String name, String fieldName) {
        super(name, fieldName);
    }
}
