/*
 * Defines a custom match point with the entry point type "ASP_DOTNET_WEB_SERVICE" for the .NET app
 * agent. The outer class is the definition object, and only the nested builder creates it. The
 * builder resolves the application name to an ID through ApplicationManager, attaches the
 * definition to that application, and collects service and operation name criteria in a
 * WebServiceMatchRule. build() hands the builder to the private constructor, which copies six
 * properties from the builder's staging CustomMatchPointDefinition.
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

public class WebServiceMatchPointDefinition extends AEntityMatchPointDefinition {
	/**
	 * This class is static, so it needs no outer instance. It is the only path to the private
	 * constructor.
	 */
	public static class WebServiceMatchMatchPointDefinitionBuilder{
		private CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
		private WebServiceMatchRule rule = new WebServiceMatchRule();
		
		public WebServiceMatchMatchPointDefinitionBuilder (String applicationName,String ruleName) throws ServerException{
			ApplicationManager app = new ApplicationManager();
			definition.setAgentType(AgentType.DOT_NET_APP_AGENT);
			EntityDefinition entityDefinition = new EntityDefinition();
			entityDefinition.setEntityType(EntityType.APPLICATION);
			// The attached entity is always of type APPLICATION, with its ID looked up from the
			// name passed to this constructor.
			entityDefinition.setEntityId(app.getApplicationId(applicationName));
			definition.setAttachedEntity(entityDefinition);
			definition.setEntryPointTypeString("ASP_DOTNET_WEB_SERVICE");
			definition.setName(ruleName);
			definition.setEnabled(true);
		}
		public WebServiceMatchMatchPointDefinitionBuilder withServiceName(StringMatchType matchType, String matchPattern){
			rule.setWebServiceName(new StringMatch(matchType, matchPattern));
			return this;
		}
		
		public WebServiceMatchMatchPointDefinitionBuilder withOperationName(StringMatchType matchType, String matchPattern){
			rule.setOperationName(new StringMatch(matchType, matchPattern));
			return this;
		}
		
		/**
		 * The rule must be enabled and attached before the outer constructor runs, because that
		 * constructor reads the match point rule off the staging definition.
		 */
		public WebServiceMatchPointDefinition build(){
			rule.setEnabled(true);
			definition.setMatchPointRule(rule);
			return new WebServiceMatchPointDefinition(this);
		}
		
	}

	/**
	 * Copies the attached entity, name, entry point type, rule, agent type and enabled flag. Any
	 * other property of the staging definition is not carried over.
	 */
	private WebServiceMatchPointDefinition(WebServiceMatchMatchPointDefinitionBuilder builder){
		this.setAttachedEntity(builder.definition.getAttachedEntity());
		this.setName(builder.definition.getName());
		this.setEntryPointTypeString(builder.definition.getEntryPointTypeString());
		this.setMatchPointRule(builder.definition.getMatchPointRule());
		this.setAgentType(builder.definition.getAgentType());
		this.setEnabled(builder.definition.isEnabled());
		
	}
}
