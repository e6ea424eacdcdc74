/*
 * Combines two child metric expressions with an operator into a tree. It answers the wildcard
 * question and builds the cache key by recursing into both children.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Two metric expressions joined by a mathematical operator.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BooleanMetricExpression extends AMetricExpression {
    private AMetricExpression expression1;
    private AMetricExpression expression2;
    /**
     * Read through its getType() when building the cache key.
     */
    private MathematicalOperator operator;

    public AMetricExpression getExpression1() {
        return expression1;
    }

    public void setExpression1(AMetricExpression expression1) {
        this.expression1 = expression1;
    }

    public AMetricExpression getExpression2() {
        return expression2;
    }

    public void setExpression2(AMetricExpression expression2) {
        this.expression2 = expression2;
    }

    public MathematicalOperator getOperator() {
        return operator;
    }

    public void setOperator(MathematicalOperator operator) {
        this.operator = operator;
    }

    @JsonIgnore
    @Override
    public boolean isWildcardExpression() {
        // The expression is a wildcard if either side is; a null child counts as not wildcard.
        return (expression1 != null && expression1.isWildcardExpression())
                || (expression2 != null && expression2.isWildcardExpression());
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        // Renders as a parenthesised infix string, recursively. For example, children with keys a
        // and b and an operator whose type is t give "(a t b)". A null part shows as null.
        return "(" + (expression1 == null ? null : expression1.getCacheKey()) + " "
                + (operator == null ? null : operator.getType()) + " "
                + (expression2 == null ? null : expression2.getCacheKey()) + ")";
    }
}
