/*
 * Assembles a BooleanMetricExpression from two leaf metric expressions joined by a mathematical
 * operator. Each setter writes straight into one shared instance, and build returns that same
 * instance.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.fenvetra.ee.controller.api.dto.policies.BooleanMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.MathematicalOperator;

public class BooleanMetricExpressionBuilder {

    private BooleanMetricExpression booleanMetricExpression = new BooleanMetricExpression();

    public BooleanMetricExpressionBuilder() {
        // The operator defaults to PLUS, so an expression built without calling addOperator still
        // has one. A later addOperator call replaces it with a new operator object.
        MathematicalOperator operator = new MathematicalOperator();
        operator.setType("PLUS");
        booleanMetricExpression.setOperator(operator);
    }

    /**
     *
     * @return BooleanMetricExpressionBuilder
     */
    public BooleanMetricExpressionBuilder addExpression1(LeafMetricExpression expressionLeaf) {
        booleanMetricExpression.setExpression1(expressionLeaf);
        return this;
    }

    public BooleanMetricExpressionBuilder addExpression2(LeafMetricExpression expressionLeaf) {
        booleanMetricExpression.setExpression2(expressionLeaf);
        return this;
    }

    public BooleanMetricExpressionBuilder addOperator(String type) {
        MathematicalOperator operator = new MathematicalOperator();
        operator.setType(type);
        booleanMetricExpression.setOperator(operator);
        return this;
    }

    /**
     * Repeated calls return the same instance, so setter calls made after build still change
     * expressions already handed out.
     */
    public BooleanMetricExpression build() {
        return booleanMetricExpression;
    }

}
