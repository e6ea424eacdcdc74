/*
 * The three ways a UiHttpParameterMatchData condition is tested: presence, absence, or comparing
 * its value.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public enum UiParameterMatchType {
  CHECK_FOR_EXISTENCE,
  CHECK_FOR_NON_EXISTENCE,
  COMPARE_VALUE
}
