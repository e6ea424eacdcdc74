/*
 * Builds a service endpoint definition for ASP.NET web service entry points on the .NET agent. It
 * uses the generic web service match rule, matched on service and operation name. build enables
 * the rule and attaches it to the definition.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class AspNetWebSvcSEPDefinitionBuilder {

    private ServiceEndpointDefinition definition;
    private WebServiceMatchRule rule;

    public AspNetWebSvcSEPDefinitionBuilder(String definitionName) throws ServerException {
        this.definition = new ServiceEndpointDefinition();
        this.rule = new WebServiceMatchRule();

        definition.setEntryPointTypeString("ASP_DOTNET_WEB_SERVICE");
        // Name and definition name both get the constructor argument.
        definition.setName(definitionName);
        definition.setDefinitionName(definitionName);
        definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
    }

    /**
     * A later call replaces the previous service name match.
     */
    public AspNetWebSvcSEPDefinitionBuilder withServiceName(StringMatchType matchType, String matchPattern) {
        rule.setWebServiceName(new StringMatch(matchType, matchPattern));
        return this;
    }

    public AspNetWebSvcSEPDefinitionBuilder withOperationName(StringMatchType matchType, String matchPattern) {
        rule.setOperationName(new StringMatch(matchType, matchPattern));
        return this;
    }

    /**
     * Each call enables the same rule and returns the same definition instance.
     */
    public ServiceEndpointDefinition build() {
        rule.setEnabled(true);
        definition.setMatchPointRule(rule);
        return definition;
    }

}
