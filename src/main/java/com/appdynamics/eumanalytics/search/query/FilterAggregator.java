package com.appdynamics.eumanalytics.search.query;

/**
 * Runs an aggregation over only the records matching a filter query.
 */
public class FilterAggregator extends Aggregator {

    private static final long serialVersionUID = 1L;

    private final GenericSearchQuery filter;

    public FilterAggregator(String name, GenericSearchQuery filter, Aggregator aggregation) {
        super(name, null);
        this.filter = filter;
        setSubAggregation(aggregation);
    }

    public GenericSearchQuery getFilter() {
        return filter;
    }
}
