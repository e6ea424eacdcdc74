/*
 * How a ViolationThreshold compares a value with its limit: strictly greater, or greater than or
 * equal.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public enum ThresholdComparisonOperator {
    GREATER,
    GREATER_OR_EQUAL_TO
}
