/*
 * Holds the HTTP method and URI condition that a request must match, as public fields with no
 * logic. UiAutoAgentInjectionHttpRequestMatchRule extends it with further conditions.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration;

import com.appdynamics.ui.api.apm.config.shared.UiHttpMethod;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiSimpleStringMatch;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiHttpRequestMatchRule {
  public UiHttpMethod httpMethod;
  public UiSimpleStringMatch uri;
}
