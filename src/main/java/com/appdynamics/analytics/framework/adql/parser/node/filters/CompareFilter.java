/*
 * Compares a field or constant with a constant through one Comparison operator. It renders as the
 * left side, the operator text and the value, separated by spaces.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;

public class CompareFilter extends Filter {

    private final ValueReference leftSide;
    private final Comparison comparison;
    /**
     * The right side is always a constant, unlike the left, so visitors can read its value and
     * field type directly.
     */
    private final ConstantReference value;

    public CompareFilter(ValueReference leftSide, Comparison comparison, ConstantReference value) {
        this.leftSide = leftSide;
        this.comparison = comparison;
        this.value = value;
    }

    public ValueReference getLeftSide() {
        return leftSide;
    }

    public Comparison getComparison() {
        return comparison;
    }

    public ConstantReference getValue() {
        return value;
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String serializeToString() {
        // Field x with GT and of(5) gives x > 5; a string value comes out quoted, as in x = 'a'.
        return leftSide.serializeToString() + " " + comparison.getStringValue() + " " + value.serializeToString();
    }
}
