package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * This filter applies regex operator on given field name and a regular expression string for pattern matching
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class RegexFilter extends AbstractFilter {

    /* Regular Expression to apply filter on */
    public String expression;

    @Override
    public WhereClause.Builder generateWhereClause(WhereClause.Builder whereClauseBuilder) {
        // The expression is passed on unchanged and is not compiled or checked here, so any syntax
        // error is left to the query side.
        whereClauseBuilder.and(Filters.regExp(getFieldName(), expression));
        return whereClauseBuilder;
    }
}
