/*
 * Exclusion rule that adds IP address mask, user agent type and user agent criteria to the base
 * URL match rule; it only carries data.
 */
package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ExcludeRule extends URLMatchRuleBase {


    /**
     * Each field is null until set; the array is stored and returned as the same reference, so
     * callers that change it change the rule.
     */
    private String[] matchOnIpAddressMasks;
    private String matchOnUserAgentType;
    private String matchOnUserAgent;

    public String[] getMatchOnIpAddressMasks() {
        return matchOnIpAddressMasks;
    }

    public void setMatchOnIpAddressMasks(String[] matchOnIpAddressMasks) {
        this.matchOnIpAddressMasks = matchOnIpAddressMasks;
    }

    public String getMatchOnUserAgentType() {
        return matchOnUserAgentType;
    }

    public void setMatchOnUserAgentType(String matchOnUserAgentType) {
        this.matchOnUserAgentType = matchOnUserAgentType;
    }

    public String getMatchOnUserAgent() {
        return matchOnUserAgent;
    }

    public void setMatchOnUserAgent(String matchOnUserAgent) {
        this.matchOnUserAgent = matchOnUserAgent;
    }
}
