/*
 * Binary node of the metric-expression tree that pairs a MathematicalOperator with two operand
 * expressions. Each operand may be any MetricExpressionTemplate subtype, including another
 * BooleanMetricExpressionTemplate, so trees can nest to any depth; in JSON this node is tagged
 * "Boolean".
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.metric;

public class BooleanMetricExpressionTemplate extends MetricExpressionTemplate
{

    public BooleanMetricExpressionTemplate()
    {
    }

    private com.fenvetra.ee.controller.api.dto.policies.MathematicalOperator operator;
    /**
     * Operand order is kept as given, and neither operand is validated, so either may be null.
     */
    private MetricExpressionTemplate expression1;
    private MetricExpressionTemplate expression2;

    public com.fenvetra.ee.controller.api.dto.policies.MathematicalOperator getOperator()
    {
        return this.operator;
    }

    public void setOperator(com.fenvetra.ee.controller.api.dto.policies.MathematicalOperator operator)
    {
        this.operator = operator;
    }

    public MetricExpressionTemplate getExpression1()
    {
        return this.expression1;
    }

    public void setExpression1(MetricExpressionTemplate expression1)
    {
        this.expression1 = expression1;
    }

    public MetricExpressionTemplate getExpression2()
    {
        return this.expression2;
    }

    public void setExpression2(MetricExpressionTemplate expression2)
    {
        this.expression2 = expression2;
    }

}
