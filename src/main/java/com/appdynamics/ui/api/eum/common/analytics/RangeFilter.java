/*
 * Adds a range condition on the field, bounded by two long values with separate inclusiveness
 * flags, ANDed into the WHERE clause.
 */
package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * This filter applies range operator on given field name and numeric value provided
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class RangeFilter extends AbstractFilter {

    /* Value to compare against the Field */
    public long lowerBound;

    /**
     * Both flags default to false, so each end is exclusive unless set.
     */
    public boolean includeLowerBound;

    public long upperBound;

    public boolean includeUpperBound;

    @Override
    public WhereClause.Builder generateWhereClause(WhereClause.Builder whereClauseBuilder) {
        // Argument order: lower bound, upper bound, then the lower and upper inclusiveness flags.
        whereClauseBuilder.and(Filters.range(getFieldName(), ConstantReference.of(lowerBound), ConstantReference.of(upperBound), includeLowerBound, includeUpperBound));
        return whereClauseBuilder;
    }
}
