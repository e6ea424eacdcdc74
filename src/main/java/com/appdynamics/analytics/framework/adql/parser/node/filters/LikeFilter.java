/*
 * Matches the left side against a LIKE pattern kept as a raw string, which is quoted only when the
 * filter is rendered as text.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;

public class LikeFilter extends Filter {

    private final ValueReference leftSide;
    private final String pattern;

    public LikeFilter(ValueReference leftSide, String pattern) {
        this.leftSide = leftSide;
        this.pattern = pattern;
    }

    public ValueReference getLeftSide() {
        return leftSide;
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String serializeToString() {
        // The pattern goes through ConstantReference's quoting, so a% is written as 'a%' and it's
        // as 'it\'s'; a null pattern prints as null without quotes.
        return leftSide.serializeToString() + " LIKE " + ConstantReference.of(pattern).serializeToString();
    }
}
