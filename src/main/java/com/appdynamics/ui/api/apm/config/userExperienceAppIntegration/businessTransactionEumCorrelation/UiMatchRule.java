/*
 * Describes one match rule in which each condition has its own flag: httpMethod pairs with
 * isHttpMethodEnabled and uri pairs with isUriEnabled.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation;

import com.appdynamics.ui.api.apm.config.shared.UiHttpMethod;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiMatchRule {
  public boolean isHttpMethodEnabled;

  public UiHttpMethod httpMethod;

  public boolean isUriEnabled;

  public UiSimpleStringMatch uri;
}
