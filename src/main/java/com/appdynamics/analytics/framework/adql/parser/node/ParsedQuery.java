/*
 * Carries the where-clause filter of a parsed query, assembled through a mutable Builder and then
 * frozen.
 */
package com.appdynamics.analytics.framework.adql.parser.node;

import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;

/**
 * The parts of a parsed ADQL query that callers read: its where clause filter.
 */
public class ParsedQuery {

    private final Filter filter;

    /**
     * The filter is read once here, so setting another filter on the builder afterwards leaves an
     * already built query unchanged; an unset filter stays null.
     */
    private ParsedQuery(Builder builder) {
        this.filter = builder.filter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Filter getFilter() {
        return filter;
    }

    public static class Builder {

        private Filter filter;

        public Builder setFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        public Filter getFilter() {
            return filter;
        }

        public ParsedQuery build() {
            return new ParsedQuery(this);
        }
    }
}
