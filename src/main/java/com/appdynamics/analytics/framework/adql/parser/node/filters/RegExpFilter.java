/*
 * Matches the left side against a regular expression kept as a raw string, which is quoted only
 * when the filter is rendered as text.
 */
package com.appdynamics.analytics.framework.adql.parser.node.filters;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;

public class RegExpFilter extends Filter {

    private final ValueReference leftSide;
    private final String regexp;

    public RegExpFilter(ValueReference leftSide, String regexp) {
        this.leftSide = leftSide;
        this.regexp = regexp;
    }

    public ValueReference getLeftSide() {
        return leftSide;
    }

    public String getRegexp() {
        return regexp;
    }

    @Override
    public <T> T accept(FilterVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public String serializeToString() {
        // ConstantReference's quoting doubles backslashes in the expression, so \d+ is written as
        // '\\d+'; a null expression prints as null.
        return leftSide.serializeToString() + " REGEXP " + ConstantReference.of(regexp).serializeToString();
    }
}
