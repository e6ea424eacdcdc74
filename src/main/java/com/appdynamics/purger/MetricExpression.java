/*
 * Names the metric name expression used to look up JMX metric ids for each application.
 */
package com.appdynamics.purger;

public enum MetricExpression
{
    JMX_METRIC("Server|Component:%|JMX|%:%|%");

    private final String expression;

    MetricExpression(String expression)
    {
        this.expression = expression;
    }

    public String getExpression()
    {
        return expression;
    }
}
