/*
 * Joins two conditions with OR and, unlike AndFilter, wraps the result in parentheses.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;

public class OrFilter extends Filter {

    private final Filter left;
    private final Filter right;

    public OrFilter(Filter left, Filter right) {
        this.left = left;
        this.right = right;
    }

    public Filter getLeft() {
        return left;
    }

    public Filter getRight() {
        return right;
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String serializeToString() {
        // The parentheses keep the OR grouped when it is one side of an AND, since AndFilter adds
        // none.
        return "(" + left.serializeToString() + " OR " + right.serializeToString() + ")";
    }
}
