/*
 * One parameter or header condition. matchType selects the kind of test, and name and value are
 * both string conditions.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiSimpleStringMatch;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiHttpParameterMatchData {
    public UiParameterMatchType matchType;
    public UiSimpleStringMatch name;
    public UiSimpleStringMatch value;
}
