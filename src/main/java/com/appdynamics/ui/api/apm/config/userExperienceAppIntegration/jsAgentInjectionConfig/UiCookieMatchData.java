/*
 * A cookie condition reuses the match type, name and value of a parameter condition and adds a
 * condition on the cookie path.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiSimpleStringMatch;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiCookieMatchData extends UiHttpParameterMatchData{
  public UiSimpleStringMatch path;
}
