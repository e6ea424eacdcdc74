/*
 * Carries an on/off flag plus include and exclude lists of match rules, exchanged whole by the
 * correlation service.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiBtEumCorrelationConfiguration {
  public boolean isEnabled;

  public List<UiMatchRule> includeRules;

  public List<UiMatchRule> excludeRules;
}
