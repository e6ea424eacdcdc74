/*
 * Contract for query filters: each implementation adds its own condition to a WHERE clause builder
 * passed in and returns a builder for further chaining.
 */
package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Filter type implemented by concrete Filter types
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public interface Filter {

    public WhereClause.Builder generateWhereClause(WhereClause.Builder whereClauseBuilder);

}
