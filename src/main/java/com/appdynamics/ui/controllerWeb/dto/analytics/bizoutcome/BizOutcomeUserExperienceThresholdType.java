/*
 * Lists threshold types; STANDARD_DEVIATION is the only constant, so every threshold carries that
 * type.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum BizOutcomeUserExperienceThresholdType {
    STANDARD_DEVIATION
}
