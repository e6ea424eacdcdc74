/*
 * Assembles a custom match point definition for WCF on the .NET app agent. The constructor sets
 * the entry point type "WCF", the name, the agent type and the enabled flag. The two with...
 * methods overwrite the service and operation name criteria on a WCFMatchRule. build() enables the
 * rule, attaches it and returns the definition. No application entity is attached here.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.wcf.WCFMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class WCFMatchPointDefinitionBuilder {
	private CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
	private WCFMatchRule rule = new WCFMatchRule();
	
	public WCFMatchPointDefinitionBuilder (String ruleName) throws ServerException {
		definition.setEntryPointTypeString("WCF");
		definition.setName(ruleName);
		definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
		definition.setEnabled(true);
		
	}
	
	public WCFMatchPointDefinitionBuilder withServiceName(StringMatchType matchType, String matchPattern){
		rule.setWebServiceName(new StringMatch(matchType, matchPattern));
		return this;
	}
	
	public WCFMatchPointDefinitionBuilder withOperationName(StringMatchType matchType, String matchPattern){
		rule.setOperationName(new StringMatch(matchType, matchPattern));
		return this;
	}
	
	/**
	 * Returns the builder's own definition, so calls made after build() still alter it.
	 */
	public CustomMatchPointDefinition build(){
		rule.setEnabled(true);
		definition.setMatchPointRule(rule);
		return definition;
	}
	
}
