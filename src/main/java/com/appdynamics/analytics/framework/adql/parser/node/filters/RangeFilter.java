/*
 * Bounds the left side from below and above, with each bound inclusive or exclusive, and renders
 * the range as two comparisons joined by AND. Visitors read both bounds and both flags through the
 * getters.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;

public class RangeFilter extends Filter {

    private final ValueReference leftSide;
    private final ConstantReference lowerBound;
    private final ConstantReference upperBound;
    /**
     * True makes the lower bound inclusive and renders it as >=; false renders it as >, and
     * includeUpperBound does the same with <= and <.
     */
    private final boolean includeLowerBound;
    private final boolean includeUpperBound;

    public RangeFilter(ValueReference leftSide, ConstantReference lowerBound, ConstantReference upperBound,
                       boolean includeLowerBound, boolean includeUpperBound) {
        this.leftSide = leftSide;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.includeLowerBound = includeLowerBound;
        this.includeUpperBound = includeUpperBound;
    }

    public ValueReference getLeftSide() {
        return leftSide;
    }

    public ConstantReference getLowerBound() {
        return lowerBound;
    }

    public ConstantReference getUpperBound() {
        return upperBound;
    }

    public boolean isIncludeLowerBound() {
        return includeLowerBound;
    }

    public boolean isIncludeUpperBound() {
        return includeUpperBound;
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String serializeToString() {
        // Both bounds must be set, since each is serialized. Field t with bounds 1 and 10, lower
        // inclusive and upper exclusive, gives t >= 1 AND t < 10, with the left side written
        // twice.
        return leftSide.serializeToString() + (includeLowerBound ? " >= " : " > ") + lowerBound.serializeToString()
                + " AND " + leftSide.serializeToString() + (includeUpperBound ? " <= " : " < ") + upperBound.serializeToString();
    }
}
