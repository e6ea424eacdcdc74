/*
 * Sets agent configuration properties for .NET, Java, PHP and NodeJS agents. The public overloads
 * per agent type default the property type to STRING when none is given. They all end in one of
 * two private builders: one keyed by application (resolved from its name), one keyed by tier id.
 * Each builder wraps the name and value in a PropertyDefinition and Property and sends them
 * through IAgentManager.updateAgentProperty, returning its boolean result.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;

public class NodePropertyManager extends ControllerManager{

	/**
	 * Resolves application names to ids for application-scoped updates.
	 */
	private final ApplicationManager applicationManager;
	private final IAgentManager agentManager;

	public NodePropertyManager() {
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}

	public NodePropertyManager(ControllerClient controllerClient) {
		super(controllerClient);
		this.applicationManager = new ApplicationManager(controllerClient);
		this.agentManager = getAgentManager();
	}
	
	/* ----------      .NET NODE PROPERTY       ---------- */

	public final boolean updateDotNetAgentNodeProperty(String appName, String property, String value) throws ServerException {
		// Property type defaults to STRING.
		return updateDotNetAgentNodeProperty(appName, property, PropertyType.STRING, value);
	}
	
	public final boolean updateDotNetAgentNodeProperty(String appName, String property, PropertyType propertyType, String value) throws ServerException {
		return updateNodeProperty(appName, AgentType.DOT_NET_APP_AGENT, property, propertyType, value);
	}
	
	/**
	 * Tier-scoped: tierId is used directly as an APPLICATION_COMPONENT entity id, with no name
	 * lookup.
	 */
	public final boolean updateDotNetAgentTierProperty(long tierId, String property,  PropertyType pt, String value) throws ServerException {
		return updateTierProperty(tierId, AgentType.DOT_NET_APP_AGENT, property, pt, value);
	}
	
	/* ----------      JAVA NODE PROPERTY       ---------- */
	
	public synchronized boolean updateJavaAgentNodeProperty(String appName, String property, String value) throws ServerException {
		// Only the two Java overloads hold this instance's monitor; the other agent variants are
		// not synchronized and can run alongside them.
		return updateJavaAgentNodeProperty(appName, property, PropertyType.STRING, value);
	}
	
	public synchronized boolean updateJavaAgentNodeProperty(String appName, String property, PropertyType pt, String value) throws ServerException {
		// The Java agent is addressed as AgentType.APP_AGENT.
		return updateNodeProperty(appName, AgentType.APP_AGENT , property, pt, value);
	}
	
	/* ----------      PHP NODE PROPERTY       ---------- */
	
	public final boolean updatePhpAgentNodeProperty(String appName, String property, String value) throws ServerException{
		// Property type defaults to STRING.
		return updatePhpAgentNodeProperty(appName, property, PropertyType.STRING, value);
	}
	
	public final boolean updatePhpAgentNodeProperty(String appName, String property, PropertyType pt, String value) throws ServerException{
		return updateNodeProperty(appName, AgentType.PHP_APP_AGENT, property, pt, value);
	}
	
	/* ----------      NODEJS NODE PROPERTY       ---------- */
	
	public final boolean updateNodejsAgentNodeProperty(String appName, String property,
			String value) throws ServerException{
		// Property type defaults to STRING.
		return updateNodejsAgentNodeProperty(appName, property, PropertyType.STRING, value);
	}
	
	public final boolean updateNodejsAgentNodeProperty(String appName, String property,
			PropertyType pt, String value) throws ServerException{
		return updateNodeProperty(appName, AgentType.NODEJS_APP_AGENT, property, pt, value);
	}

	/* ---------- PRIVATE ---------- */
	
	private boolean updateNodeProperty(String appName, AgentType agentType, String property,
			PropertyType pt, String value) throws ServerException{
		// The key targets the whole application for the given agent type, so the property applies
		// at application level rather than to one node.
		long applicationId = applicationManager.getApplicationId(appName);
		HierarchicalConfigKey key = new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION, applicationId), agentType);
		// The property name doubles as its description, and the value is also used as the default.
		// The property is marked not required before being paired with the value.
		PropertyDefinition def=new PropertyDefinition();
		def.setName(property);
		def.setDescription(property);
		def.setDefaultStringValue(value);
		def.setRequired(false);
		def.setType(pt);
		return agentManager.updateAgentProperty(key, new Property(def, value));
	}
	
	private boolean updateTierProperty(long tierId, AgentType agentType, String property,
			PropertyType pt, String value) throws ServerException{
		// Same definition as updateNodeProperty, but keyed to a tier (APPLICATION_COMPONENT)
		// instead of an application.
		HierarchicalConfigKey key = new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId), agentType);
		PropertyDefinition def=new PropertyDefinition();
		def.setName(property);
		def.setDescription(property);
		def.setDefaultStringValue(value);
		def.setRequired(false);
		def.setType(pt);
		return agentManager.updateAgentProperty(key, new Property(def, value));
	}
}
