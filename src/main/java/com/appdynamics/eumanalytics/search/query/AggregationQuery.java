/*
 * Pairs an event type and a search query with an ordered list of aggregators. addAggregation
 * appends an aggregator and returns this query, so calls can chain.
 */
package com.appdynamics.eumanalytics.search.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Aggregations over the records of one event type that match a search query.
 */
public class AggregationQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String eventType;
    private final GenericSearchQuery searchQuery;
    /**
     * Starts empty and keeps the order in which aggregators are added. getAggregations returns
     * this list itself, so callers can also change it directly.
     */
    private final List<Aggregator> aggregations = new ArrayList<>();

    public AggregationQuery(String eventType, GenericSearchQuery searchQuery) {
        this.eventType = eventType;
        this.searchQuery = searchQuery;
    }

    public String getEventType() {
        return eventType;
    }

    public GenericSearchQuery getSearchQuery() {
        return searchQuery;
    }

    public AggregationQuery addAggregation(Aggregator aggregation) {
        aggregations.add(aggregation);
        return this;
    }

    public List<Aggregator> getAggregations() {
        return aggregations;
    }
}
