/*
 * A presence test on one field or constant, which visitors read through getLeftSide and which
 * renders as an IS NOT NULL condition.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;

public class ExistsFilter extends Filter {

    private final ValueReference leftSide;

    public ExistsFilter(ValueReference leftSide) {
        this.leftSide = leftSide;
    }

    public ValueReference getLeftSide() {
        return leftSide;
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String serializeToString() {
        // Example: field x gives x IS NOT NULL.
        return leftSide.serializeToString() + " IS NOT NULL";
    }
}
