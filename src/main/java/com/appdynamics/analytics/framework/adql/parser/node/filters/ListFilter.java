/*
 * Matches the left side against a list of constants and renders the match as an IN clause; from
 * builds the same object as the constructor.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;

import java.util.List;
import java.util.stream.Collectors;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;

public class ListFilter extends Filter {

    private final ValueReference leftSide;
    private final List<ConstantReference> values;

    public ListFilter(ValueReference leftSide, List<ConstantReference> values) {
        this.leftSide = leftSide;
        // The list is kept as passed rather than copied, so later changes the caller makes to it
        // show in getValues and in the rendered text.
        this.values = values;
    }

    public static ListFilter from(ValueReference leftSide, List<ConstantReference> values) {
        return new ListFilter(leftSide, values);
    }

    public ValueReference getLeftSide() {
        return leftSide;
    }

    public List<ConstantReference> getValues() {
        return values;
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String serializeToString() {
        // Values are joined with a comma and a space, so x with 'a' and 2 gives x IN ('a', 2), and
        // an empty list gives x IN ().
        return leftSide.serializeToString() + " IN ("
                + values.stream().map(ConstantReference::serializeToString).collect(Collectors.joining(", ")) + ")";
    }
}
