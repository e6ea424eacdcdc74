/*
 * Declares one accessor that returns a metric id as a plain Object.
 */
package com.appdynamics.alerting.healthrules.metadata.calculator;

public interface MetricExpressionElement {

    Object getMetricId();
}
