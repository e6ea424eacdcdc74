package com.appdynamics.analytics.framework.adql.results.frame;

import java.util.Optional;

/**
 * Name of a result column and, for an aggregation such as "stats" or "count", its type.
 */
public class ColumnHeader {

    private final String name;
    private final String aggregationType;

    public ColumnHeader(String name, String aggregationType) {
        this.name = name;
        this.aggregationType = aggregationType;
    }

    public String getName() {
        return name;
    }

    public Optional<String> getAggregationType() {
        return Optional.ofNullable(aggregationType);
    }
}
