/*
 * Assembles a custom match point definition for Spring bean entry points on the app agent. The
 * constructor fixes the agent type, the entry point type "SPRING_BEAN", the name and the enabled
 * flag. The with... methods fill a SpringBeanMatchRule and record each criterion in a field.
 * build() checks those fields, enables the rule, attaches it and returns the definition. build()
 * returns the builder's own definition rather than the builder itself or a copy, so later calls on
 * the builder change the returned object.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.spring.beans.SpringBeanMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class SpringMatchPointDefinitionBuilder extends AEntityMatchPointDefinition {
	private CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
	private SpringBeanMatchRule rule = new SpringBeanMatchRule();
	/**
	 * These fields mirror what was set on the rule so that build() can tell which criteria were
	 * given. Each stays null until its matching with... method runs.
	 */
	private StringMatch beanIDData;
	private StringMatch classNameData; 
	private StringMatch[] methodMatchData;
	private StringMatch extendsFromClassData;
	private StringMatch businessIntfData;
	
	public SpringMatchPointDefinitionBuilder (String ruleName) throws ServerException {
		definition.setAgentType(AgentType.APP_AGENT);
		definition.setEntryPointTypeString("SPRING_BEAN");
		definition.setName(ruleName);
		definition.setEnabled(true);
	}
	
	public SpringMatchPointDefinitionBuilder withBeanId(StringMatchType matchType, String matchPattern){
		beanIDData =  new StringMatch(matchType, matchPattern);
		rule.setBeanID(beanIDData);
		return this;
	}
	
	public SpringMatchPointDefinitionBuilder withClassName(StringMatchType matchType, String matchPattern){
		classNameData = new StringMatch(matchType, matchPattern);
		rule.setClassName(classNameData);
		return this;
	}
	
	public SpringMatchPointDefinitionBuilder withMethodName(StringMatchType matchType, String matchPattern){
		// Each call replaces any earlier array with a new one-element array, so calling this twice
		// keeps only the last method pattern.
		methodMatchData = new StringMatch[] { new StringMatch(matchType, matchPattern) };
		rule.setMethodMatchData(methodMatchData);
		return this;
	}

	public SpringMatchPointDefinitionBuilder withExtendedBaseClass(StringMatchType matchType, String matchPattern){
		extendsFromClassData =new StringMatch(matchType, matchPattern);
		rule.setExtendsFromClass(extendsFromClassData);
		return this;
	}
	
	public SpringMatchPointDefinitionBuilder withImplementedInterface(StringMatchType matchType, String matchPattern){
		businessIntfData = new StringMatch(matchType, matchPattern);
		rule.setBusinessIntf(businessIntfData);
		return this;
	}
	
	public CustomMatchPointDefinition build(){
		// A bean ID, class, base class or interface criterion requires a method name. For example,
		// withClassName alone leaves methodMatchData null and throws. Calling no with... method at
		// all passes and yields a rule with no criteria.
		if ((beanIDData != null || classNameData != null || extendsFromClassData != null || businessIntfData!=null) && methodMatchData == null){
			throw new RuntimeException("Cannot create a Spring Bean with Bean ID or Class name or Extends classor implements interface without providing the method name.");
		}
		rule.setEnabled(true);
		definition.setMatchPointRule(rule);
		return definition;
	}
}
