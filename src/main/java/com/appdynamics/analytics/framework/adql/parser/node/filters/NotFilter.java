/*
 * Negates one condition; visitors reach the negated condition through getFilter.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;

public class NotFilter extends Filter {

    private final Filter filter;

    public NotFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        return filter;
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String serializeToString() {
        // Parentheses are always added so the negation covers the whole inner condition, as in NOT
        // (a = 1 AND b = 2).
        return "NOT (" + filter.serializeToString() + ")";
    }
}
