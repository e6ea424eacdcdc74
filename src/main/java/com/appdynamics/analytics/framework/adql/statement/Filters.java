/*
 * Static factories that build where-clause conditions on a named field, each passing its arguments
 * straight to the matching filter constructor. Their parameters take only FieldReference, narrower
 * than the ValueReference the constructors accept, so conditions built here always test a field
 * rather than a constant.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;

import java.util.List;

/**
 * Factory methods for the conditions of a where clause.
 */
public final class Filters {

    /**
     * Private so the class serves only as a holder of static methods.
     */
    private Filters() {
    }

    /**
     * Takes the value before the operator while CompareFilter takes the operator first, so the
     * arguments are reordered on the way in; compare(x, of(5), GT) renders as x > 5.
     */
    public static CompareFilter compare(FieldReference field, ConstantReference value, Comparison comparison) {
        return new CompareFilter(field, comparison, value);
    }

    public static ListFilter list(FieldReference field, List<ConstantReference> values) {
        return new ListFilter(field, values);
    }

    public static LikeFilter like(FieldReference field, String pattern) {
        return new LikeFilter(field, pattern);
    }

    public static RegExpFilter regExp(FieldReference field, String expression) {
        return new RegExpFilter(field, expression);
    }

    public static ExistsFilter exists(FieldReference field) {
        return new ExistsFilter(field);
    }

    public static RangeFilter range(FieldReference field, ConstantReference lowerBound, ConstantReference upperBound,
                                    boolean includeLowerBound, boolean includeUpperBound) {
        return new RangeFilter(field, lowerBound, upperBound, includeLowerBound, includeUpperBound);
    }
}
