/*
 * Assembles a service endpoint definition for Spring bean entry points on the app agent. The
 * constructor sets the agent type and the entry point type "SPRING_BEAN", and uses the given name
 * as both the name and the definition name. The with... methods fill a SpringBeanMatchRule and
 * record each criterion in a field. build() validates those fields, enables the rule and attaches
 * it. build() returns the builder's own definition object, so later calls on the builder still
 * change what was returned.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.spring.beans.SpringBeanMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class SpringSEPDefinitionBuilder extends AEntityMatchPointDefinition {

	private ServiceEndpointDefinition definition = new ServiceEndpointDefinition();
	private SpringBeanMatchRule rule = new SpringBeanMatchRule();
	
	/**
	 * Each field is null until its matching with... method runs. build() reads them to decide
	 * whether a method name is required.
	 */
	private StringMatch beanIDData;
	private StringMatch classNameData; 
	private StringMatch[] methodMatchData;
	private StringMatch extendsFromClassData;
	private StringMatch businessIntfData;
	
	public SpringSEPDefinitionBuilder (String sepName) throws ServerException {
		definition.setAgentType(AgentType.APP_AGENT);
		definition.setEntryPointTypeString("SPRING_BEAN");
		definition.setName(sepName);
		definition.setDefinitionName(sepName);
	}
	
	public SpringSEPDefinitionBuilder withBeanId(StringMatchType matchType, String matchPattern){
		beanIDData =  new StringMatch(matchType, matchPattern);
		rule.setBeanID(beanIDData);
		return this;
	}
	
	public SpringSEPDefinitionBuilder withClassName(StringMatchType matchType, String matchPattern){
		classNameData = new StringMatch(matchType, matchPattern);
		rule.setClassName(classNameData);
		return this;
	}
	
	public SpringSEPDefinitionBuilder withMethodName(StringMatchType matchType, String matchPattern){
		// Each call swaps in a fresh one-element array, so only the last method pattern survives.
		methodMatchData = new StringMatch[] { new StringMatch(matchType, matchPattern) };
		rule.setMethodMatchData(methodMatchData);
		return this;
	}

	public SpringSEPDefinitionBuilder withExtendedBaseClass(StringMatchType matchType, String matchPattern){
		extendsFromClassData =new StringMatch(matchType, matchPattern);
		rule.setExtendsFromClass(extendsFromClassData);
		return this;
	}
	
	public SpringSEPDefinitionBuilder withImplementedInterface(StringMatchType matchType, String matchPattern){
		businessIntfData = new StringMatch(matchType, matchPattern);
		rule.setBusinessIntf(businessIntfData);
		return this;
	}
	
	/**
	 * Sets the rule's excluded flag directly. The flag is not tracked in a field and plays no part
	 * in build()'s check.
	 */
	public SpringSEPDefinitionBuilder withExclude(boolean exclude){
		rule.setExcluded(exclude);
		return this;
	}
	
	public ServiceEndpointDefinition build(){
		// A bean ID, class, base class or interface criterion without a method name throws. For
		// example, withBeanId alone fails, while withExclude alone or no criteria at all passes.
		if ((beanIDData != null || classNameData != null|| extendsFromClassData != null|| businessIntfData!=null) && methodMatchData == null){
			throw new RuntimeException("Cannot create a Spring Bean with Bean ID or Class name or Extends classor Implements interface without providing the method name.");
		}
		rule.setEnabled(true);
		definition.setMatchPointRule(rule);
		return definition;
	}
}
