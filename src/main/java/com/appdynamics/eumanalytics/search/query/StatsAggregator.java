package com.appdynamics.eumanalytics.search.query;

/**
 * Count, min, max, average and sum of the field.
 */
public class StatsAggregator extends Aggregator {

    private static final long serialVersionUID = 1L;

    public StatsAggregator(String name, String fieldName) {
        super(name, fieldName);
    }
}
