/*
 * Builds an enabled custom match point definition for ASP.NET web service entry points on the .NET
 * agent. The rule can match on service name and operation name, each with its own string match
 * type. build enables the rule and attaches it to the definition.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices.ASPDotNetWebServiceMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class AspNetWebServiceMatchPointDefinitionBuilder {

    private CustomMatchPointDefinition definition;
    private ASPDotNetWebServiceMatchRule rule;

    public AspNetWebServiceMatchPointDefinitionBuilder(String ruleName) throws ServerException {
        this.definition = new CustomMatchPointDefinition();
        this.rule = new ASPDotNetWebServiceMatchRule();

        definition.setEntryPointTypeString("ASP_DOTNET_WEB_SERVICE");
        definition.setName(ruleName);
        definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
        definition.setEnabled(true);
    }

    /**
     * A later call replaces the previous service name match instead of adding to it.
     */
    public AspNetWebServiceMatchPointDefinitionBuilder withServiceName(StringMatchType matchType, String matchPattern) {
        rule.setWebServiceName(new StringMatch(matchType, matchPattern));
        return this;
    }

    /**
     * A later call replaces the previous operation name match.
     */
    public AspNetWebServiceMatchPointDefinitionBuilder withOperationName(StringMatchType matchType, String matchPattern) {
        rule.setOperationName(new StringMatch(matchType, matchPattern));
        return this;
    }

    public CustomMatchPointDefinition build() {
        // The rule is enabled here rather than in the constructor, so every built rule comes out
        // enabled.
        rule.setEnabled(true);
        definition.setMatchPointRule(rule);
        return definition;
    }

}
