/*
 * Assembles a custom match point definition with the entry point type "WEB_SERVICE". The
 * constructor sets the name and the enabled flag. The with... methods overwrite the service and
 * operation name criteria on a WebServiceMatchRule. build() enables the rule and attaches it. No
 * agent type or attached entity is set, so those keep whatever a new CustomMatchPointDefinition
 * holds.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class WebServiceMatchPointDefinitionBuilder {
	private CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
	private WebServiceMatchRule rule = new WebServiceMatchRule();
	
	public WebServiceMatchPointDefinitionBuilder (String ruleName) throws ServerException {
		definition.setEntryPointTypeString("WEB_SERVICE");
		definition.setName(ruleName);
		definition.setEnabled(true);
		
	}
	
	public WebServiceMatchPointDefinitionBuilder withServiceName(StringMatchType matchType, String matchPattern){
		rule.setWebServiceName(new StringMatch(matchType, matchPattern));
		return this;
	}
	
	public WebServiceMatchPointDefinitionBuilder withOperationName(StringMatchType matchType, String matchPattern){
		rule.setOperationName(new StringMatch(matchType, matchPattern));
		return this;
	}
	
	/**
	 * The same definition object comes back on every call, so later builder calls change what was
	 * returned.
	 */
	public CustomMatchPointDefinition build(){
		rule.setEnabled(true);
		definition.setMatchPointRule(rule);
		return definition;
	}
	
}
