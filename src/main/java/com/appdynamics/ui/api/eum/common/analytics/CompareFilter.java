package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * This filter applies a comparison operator on given field name and numeric value provided
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CompareFilter extends AbstractFilter {

    /* Value to compare against the Field */
    public long value;

    /* Comparison operator, resolved through Comparison.fromStringValue */
    public String comparator;

    @Override
    public WhereClause.Builder generateWhereClause(WhereClause.Builder whereClauseBuilder) {
        // The comparator string is only turned into an operator here, so it is not checked when
        // the filter is deserialized. value is a long, so only whole numbers can be compared.
        whereClauseBuilder.and(Filters.compare(getFieldName(), ConstantReference.of(value), Comparison.fromStringValue(comparator)));
        return whereClauseBuilder;
    }
}
