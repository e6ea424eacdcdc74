/*
 * Pairs an integer limit with its ThresholdUnit and its ThresholdComparisonOperator; for example,
 * 500 with MILLI_SECOND and GREATER sets a limit of more than 500 ms.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class ViolationThreshold {
    public int threshold;
    public ThresholdUnit thresholdUnit;
    public ThresholdComparisonOperator thresholdComparisonOperator;
}
