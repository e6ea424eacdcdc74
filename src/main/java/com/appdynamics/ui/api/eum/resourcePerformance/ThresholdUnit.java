/*
 * Units for a ViolationThreshold's integer limit: two time units and three size units.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public enum ThresholdUnit {
    MILLI_SECOND,
    SECOND,
    BYTE,
    KILO_BYTE,
    MEGA_BYTE
}
