/*
 * Expression node holding one constant long value, tagged "Literal" in JSON; because the field is
 * primitive, an unset value reads as 0, not null.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.metric;

public class LiteralMetricExpressionTemplate extends MetricExpressionTemplate
{

    public LiteralMetricExpressionTemplate()
    {
    }

    private long literalValue;

    public long getLiteralValue()
    {
        return this.literalValue;
    }

    public void setLiteralValue(long literalValue)
    {
        this.literalValue = literalValue;
    }

}
