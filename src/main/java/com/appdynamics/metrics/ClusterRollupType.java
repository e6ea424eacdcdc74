/*
 * INDIVIDUAL makes ObservedValuesOperator divide sums and current values by the group count.
 */
package com.appdynamics.metrics;

public enum ClusterRollupType {
    COLLECTIVE,
    INDIVIDUAL;
}
