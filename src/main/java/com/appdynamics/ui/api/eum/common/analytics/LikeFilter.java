package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * This filter applies like operator on given field name and a value with wildcards
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class LikeFilter extends AbstractFilter {

    /* Query value containing wildcards */
    public String pattern;

    @Override
    public WhereClause.Builder generateWhereClause(WhereClause.Builder whereClauseBuilder) {
        // The pattern is passed on unchanged, so its wildcards follow the query language's like
        // syntax; no escaping is done here.
        whereClauseBuilder.and(Filters.like(getFieldName(), pattern));
        return whereClauseBuilder;
    }
}
