/*
 * Assembles a custom match point definition for Struts actions on the app agent. The constructor
 * fixes the agent type, the entry point type "STRUTS_ACTION", the name and the enabled flag. Each
 * add... method sets one criterion on a StrutsActionMatchRule. build() enables the rule, attaches
 * it and returns the definition.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.struts.StrutsActionMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class StrutsMatchPointDefinitionBuilder {
	private CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
	private StrutsActionMatchRule rule = new StrutsActionMatchRule();
	
	public StrutsMatchPointDefinitionBuilder (String ruleName) throws ServerException{
		definition.setAgentType(AgentType.APP_AGENT);
		definition.setEntryPointTypeString("STRUTS_ACTION");
		definition.setName(ruleName);
		definition.setEnabled(true);
	}
	
	/**
	 * Despite the add prefix, each of these methods overwrites a single value on the rule, so a
	 * second call replaces the first.
	 */
	public StrutsMatchPointDefinitionBuilder addStrutsActionClassName(StringMatchType classMatchType, String classMatchPattern){
		rule.setActionClassName(new StringMatch(classMatchType, classMatchPattern));
		return this;
	}
	
	public StrutsMatchPointDefinitionBuilder addStrutsActionName(StringMatchType actionMatchType, String actionMatchPattern){
		rule.setActionName(new StringMatch(actionMatchType, actionMatchPattern));
		return this;
	}
	
	public StrutsMatchPointDefinitionBuilder addStrutsMethodName(StringMatchType methodMatchType, String methodMatchPattern){
		rule.setMethodName(new StringMatch(methodMatchType, methodMatchPattern));
		return this;
	}
	
	/**
	 * No criteria are required, so an empty rule is attached as is. The returned object is the
	 * builder's own definition, not a copy.
	 */
	public CustomMatchPointDefinition build(){
		rule.setEnabled(true);
		definition.setMatchPointRule(rule);
		return definition;
	}
}
