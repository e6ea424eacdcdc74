/*
 * Defines a WCF custom match point for the .NET app agent. The outer class is itself the
 * definition object and is built only through the nested builder. The builder's constructor
 * resolves the application name to an ID through ApplicationManager and attaches the definition to
 * that application. withServiceName and withOperationName fill a WebServiceMatchRule. build()
 * enables the rule, attaches it to a staging CustomMatchPointDefinition and passes the builder to
 * the private constructor, which copies six properties from the staging object into the new
 * instance.
 */
package com.appdynamics.controllercommander.entities;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class WCFMatchPointDefinition extends AEntityMatchPointDefinition {
	/**
	 * This constructor is private, so instances come only from the nested builder's build(). Java
	 * lets the nested class call it and read the builder's private definition field.
	 */
	private WCFMatchPointDefinition(WCFMatchMatchPointDefinitionBuilder builder){
		super();
		this.setAttachedEntity(builder.definition.getAttachedEntity());
		this.setName(builder.definition.getName());
		this.setEntryPointTypeString(builder.definition.getEntryPointTypeString());
		this.setMatchPointRule(builder.definition.getMatchPointRule());
		this.setAgentType(builder.definition.getAgentType());
		this.setEnabled(builder.definition.isEnabled());
	}
	public static class WCFMatchMatchPointDefinitionBuilder{
		private CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
		private WebServiceMatchRule rule = new WebServiceMatchRule();
		public WCFMatchMatchPointDefinitionBuilder (String applicationName,String ruleName) throws ServerException{
			// A fresh ApplicationManager is created for each builder, used here only to turn the
			// application name into an entity ID.
			ApplicationManager app = new ApplicationManager();
			definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
			EntityDefinition entityDefinition = new EntityDefinition();
			entityDefinition.setEntityType(EntityType.APPLICATION);
			entityDefinition.setEntityId(app.getApplicationId(applicationName));
			definition.setAttachedEntity(entityDefinition);
			definition.setEntryPointTypeString("WCF");
			definition.setName(ruleName);
			definition.setEnabled(true);
		}
		public WCFMatchMatchPointDefinitionBuilder withServiceName(StringMatchType matchType, String matchPattern){
			rule.setWebServiceName(new StringMatch(matchType, matchPattern));
			return this;
		}
		
		public WCFMatchMatchPointDefinitionBuilder withOperationName(StringMatchType matchType, String matchPattern){
			rule.setOperationName(new StringMatch(matchType, matchPattern));
			return this;
		}
		
		/**
		 * Each call creates a new outer instance from the same staging definition and rule.
		 */
		public WCFMatchPointDefinition build(){
			rule.setEnabled(true);
			definition.setMatchPointRule(rule);
			return new WCFMatchPointDefinition(this);
		}
	}
	
	
}
