/*
 * Assembles a web-service entry point definition. The constructor fixes the type string, the names
 * and the agent type, the with* methods fill one shared match rule, and build enables that rule
 * and attaches it. The builder holds a single definition and a single rule, so every build call
 * returns the same object.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class WebServiceSEPDefinitionBuilder {

	private ServiceEndpointDefinition serviceEndpointDefinition;
	private WebServiceMatchRule webServiceMatchRule;

	public WebServiceSEPDefinitionBuilder(String serviceEndPointName) throws ServerException {
		serviceEndpointDefinition = new ServiceEndpointDefinition();
		webServiceMatchRule = new WebServiceMatchRule();

		serviceEndpointDefinition.setEntryPointTypeString("WEB_SERVICE");
		serviceEndpointDefinition.setName(serviceEndPointName);
		serviceEndpointDefinition.setDefinitionName(serviceEndPointName);
		serviceEndpointDefinition.setAgentType(AgentType.APP_AGENT);

	}

	/**
	 * Each call replaces the earlier service-name match, so only the last pattern given survives;
	 * withOperationName behaves the same way.
	 */
	public WebServiceSEPDefinitionBuilder withServiceName(StringMatchType matchType, String matchPattern) {
		webServiceMatchRule.setWebServiceName(new StringMatch(matchType, matchPattern));
		return this;
	}
    public WebServiceSEPDefinitionBuilder withOperationName(StringMatchType matchType, String matchPattern) {
		webServiceMatchRule.setOperationName(new StringMatch(matchType, matchPattern));
		return this;
	}
    public WebServiceSEPDefinitionBuilder withExclude(boolean exclude) {
    	webServiceMatchRule.setExcluded(exclude);
		return this;
	}


	/**
	 * The rule is enabled on every call, so withExclude(true) still leaves it enabled, because
	 * exclusion and enablement are separate flags on the rule.
	 */
	public ServiceEndpointDefinition build() {
		webServiceMatchRule.setEnabled(true);
		serviceEndpointDefinition.setMatchPointRule(webServiceMatchRule);
		return serviceEndpointDefinition;
	}
}
