/*
 * Assembles a service endpoint definition for Struts actions on the app agent, using the given
 * name as both the name and the definition name. Each add... method overwrites one criterion, or
 * the excluded flag, on a StrutsActionMatchRule. build() enables that rule and attaches it to the
 * definition.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.struts.StrutsActionMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class StrutsServiceEndPointDefinitionBuilder {
	private ServiceEndpointDefinition definition = new ServiceEndpointDefinition();
	private StrutsActionMatchRule rule = new StrutsActionMatchRule();
	
	/**
	 * No enabled flag is set on the definition itself; only the rule is enabled, and that happens
	 * in build().
	 */
	public StrutsServiceEndPointDefinitionBuilder (String sepName) throws ServerException{
		definition.setAgentType(AgentType.APP_AGENT);
		definition.setEntryPointTypeString("STRUTS_ACTION");
		definition.setName(sepName);
		definition.setDefinitionName(sepName);
	}
	
	public StrutsServiceEndPointDefinitionBuilder addStrutsActionClassName(StringMatchType classMatchType, String classMatchPattern){
		rule.setActionClassName(new StringMatch(classMatchType, classMatchPattern));
		return this;
	}
	
	public StrutsServiceEndPointDefinitionBuilder addStrutsActionName(StringMatchType actionMatchType, String actionMatchPattern){
		rule.setActionName(new StringMatch(actionMatchType, actionMatchPattern));
		return this;
	}
	
	public StrutsServiceEndPointDefinitionBuilder addStrutsMethodName(StringMatchType methodMatchType, String methodMatchPattern){
		rule.setMethodName(new StringMatch(methodMatchType, methodMatchPattern));
		return this;
	}
	
	public StrutsServiceEndPointDefinitionBuilder addExclude(boolean exclude){
		rule.setExcluded(exclude);
		return this;
	}
	
	/**
	 * Performs no checks, so a rule with no criteria is accepted. Repeated calls return the same
	 * definition object.
	 */
	public ServiceEndpointDefinition build(){
		rule.setEnabled(true);
		definition.setMatchPointRule(rule);
		return definition;
	}
}
