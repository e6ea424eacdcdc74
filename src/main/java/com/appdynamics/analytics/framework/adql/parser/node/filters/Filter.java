package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;

/**
 * A condition of a query's where clause.
 */
public abstract class Filter {

    public abstract <T> T accept(FilterVisitor<T> visitor);

    /**
     * @return the text of this condition in an ADQL query
     */
    public abstract String serializeToString();

    @Override
    public String toString() {
        return serializeToString();
    }
}
