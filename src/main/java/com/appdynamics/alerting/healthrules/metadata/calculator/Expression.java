/*
 * Declares accessors for an expression's metric ids, its parts and a wildcard flag.
 */
package com.appdynamics.alerting.healthrules.metadata.calculator;

import java.util.Collection;

public interface Expression {

    Iterable<Long> getMetricIds();

    Collection<ExpressionElement> getExprParts();

    boolean isWildCardExpression();
}
