/*
 * Picks which aggregate ObservedValuesOperator reports: sum over count, current value, or sum.
 */
package com.appdynamics.metrics;

public enum TimeRollupType {
    AVERAGE,
    CURRENT,
    SUM;
}
