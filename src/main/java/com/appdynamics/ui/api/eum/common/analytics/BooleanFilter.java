package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * This filter applies equality comparison on given field name and boolean value provided
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BooleanFilter extends AbstractFilter {

    /* Boolean value to apply the filter on */
    public boolean value;

    @Override
    public WhereClause.Builder generateWhereClause(WhereClause.Builder whereClauseBuilder) {
        // Adds field = value to the builder with AND, so every filter on one builder must match. A
        // value left out of the JSON stays false.
        whereClauseBuilder.and(Filters.compare(getFieldName(), ConstantReference.of(value), Comparison.EQ));
        return whereClauseBuilder;
    }
}
