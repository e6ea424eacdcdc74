package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;

/**
 * The WHERE part of a statement: one filter, which may combine others.
 */
public class WhereClause {

    private final Filter filter;

    private WhereClause(Filter filter) {
        this.filter = filter;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Filter getFilter() {
        return filter;
    }

    public String serializeToString() {
        return filter == null ? "" : "WHERE " + filter.serializeToString();
    }

    public static class Builder {

        private Filter filter;

        public Builder setFilter(Filter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Adds a condition that must hold as well as the ones added before.
         */
        public Builder and(Filter other) {
            filter = filter == null ? other : new AndFilter(filter, other);
            return this;
        }

        /**
         * Adds a condition that may hold instead of the ones added before.
         */
        public Builder or(Filter other) {
            filter = filter == null ? other : new OrFilter(filter, other);
            return this;
        }

        public WhereClause build() {
            return new WhereClause(filter);
        }
    }
}
