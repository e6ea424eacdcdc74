/*
 * Assembles a service endpoint definition for WCF on the .NET app agent, using the given name as
 * both the name and the definition name. It matches on service and operation name through a
 * WebServiceMatchRule. build() enables the rule and attaches it; the definition object itself gets
 * no enabled flag.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class WCFServiceEndpointDefinitionBuilder {
	private ServiceEndpointDefinition definition = new ServiceEndpointDefinition();
	private WebServiceMatchRule rule = new WebServiceMatchRule();
	
	public WCFServiceEndpointDefinitionBuilder (String definitionName) throws ServerException {
		definition.setEntryPointTypeString("WCF");
		definition.setName(definitionName);
		definition.setDefinitionName(definitionName);
		definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
		
	}
	
	/**
	 * Each call overwrites any earlier service name criterion, so only one is kept; the operation
	 * name behaves the same way.
	 */
	public WCFServiceEndpointDefinitionBuilder withServiceName(StringMatchType matchType, String matchPattern){
		rule.setWebServiceName(new StringMatch(matchType, matchPattern));
		return this;
	}
	
	public WCFServiceEndpointDefinitionBuilder withOperationName(StringMatchType matchType, String matchPattern){
		rule.setOperationName(new StringMatch(matchType, matchPattern));
		return this;
	}
	
	/**
	 * No criteria are required, and the same definition instance is returned on every call.
	 */
	public ServiceEndpointDefinition build(){
		rule.setEnabled(true);
		definition.setMatchPointRule(rule);
		return definition;
	}
	
}
