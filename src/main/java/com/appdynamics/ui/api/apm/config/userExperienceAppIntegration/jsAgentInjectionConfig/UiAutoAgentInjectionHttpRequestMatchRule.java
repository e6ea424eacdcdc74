/*
 * Adds lists of parameter, header and cookie conditions to the inherited HTTP method and URI
 * conditions, plus single host name and port conditions. The configuration uses it for both
 * auto-injection include and exclude rules.
 */
package com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.jsAgentInjectionConfig;

import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.UiHttpRequestMatchRule;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiSimpleStringMatch;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiAutoAgentInjectionHttpRequestMatchRule extends UiHttpRequestMatchRule{
    public List<UiHttpParameterMatchData> httpParameters;

    public List<UiHttpParameterMatchData> headers;

    public UiSimpleStringMatch hostName;

    /**
     * The port is held as a string condition, like the host name, not as a number.
     */
    public UiSimpleStringMatch port;

    public List<UiCookieMatchData> cookies;
}
