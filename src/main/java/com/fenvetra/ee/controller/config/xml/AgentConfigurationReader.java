/*
 * Moves agent configurations of applications and application components between the database, an
 * XML document and a MySQL batch import. Export asks the agent manager for the configurations
 * attached to an entity. It writes them under one agent-configurations element, together with the
 * property definitions their properties use. Import reads the same layout back and creates or
 * updates each configuration through the agent manager, one at a time. The batch path merges the
 * application's default configurations with those read from the XML, keyed by a string built from
 * entity type, entity id and agent type, drops keys the application already has, and turns the
 * rest into entities and MySQL batch wrappers.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AgentConfigurationEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class AgentConfigurationReader extends AConfigObjectXMLReader implements IApplicationBatchReader {

	/**
	 * Looked up once per reader instance from the global bean context; the export, import and
	 * batch paths all read and write configurations through this manager.
	 */
	IAgentManagerInternal agentMgr = ContextImpl.getInstance().getGlobalBeanInstance(IAgentManagerInternal.class);
	private IApplicationBatchImportManagerInternal appBatchManager = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);
	/**
	 * Supplied by the constructor; used to write skip messages to the batch import log and to
	 * build batch wrappers from entities.
	 */
	private BatchImportUtil sqlBatchUtil;

	/**
	 * Passes the writer, id index maps and logger to the base reader and keeps the batch utility
	 * for the batch import path.
	 */
	public AgentConfigurationReader(ServletContext servletContext, XMLWriter xmlWriter,
		Map<Class<? extends APersistentObject>, Map> argIdIndexMaps, ILoggerWrapper loggerWrapper,
		BatchImportUtil batchImportUtil)
			throws NamingException {
		super(servletContext, xmlWriter, argIdIndexMaps, loggerWrapper);
		this.sqlBatchUtil = batchImportUtil;
	}

	/**
	 * The match is on the exact runtime class, so a subclass of Application or
	 * ApplicationComponent, or any other object, gets no agent-configurations element at all.
	 */
	@Override
	public void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception {
		if(object.getClass().equals(Application.class)){
			appendAgentConfigurations(parentEle, agentMgr.getAgentConfigsByEntityDef(
				new EntityDefinition(EntityType.APPLICATION, object.getId())));
		}else if(object.getClass().equals(ApplicationComponent.class)){
			appendAgentConfigurations(parentEle, agentMgr.getAgentConfigsByEntityDef(
				new EntityDefinition(EntityType.APPLICATION_COMPONENT, object.getId())));
		}
	}

	/**
	 * Uses the same exact-class dispatch as export; the imported configurations are attached to
	 * the entity whose id is the object's id.
	 */
	@Override
	public void onConfigObjectImport(Element parentEle, APersistentObject object, StringBuilder stringBuilder)
		throws Exception {
		if(object.getClass().equals(Application.class)){
			createAgentConfigurations(parentEle,
				(new EntityDefinition(EntityType.APPLICATION, object.getId())));
		}else if(object.getClass().equals(ApplicationComponent.class)){
			createAgentConfigurations(parentEle,
				(new EntityDefinition(EntityType.APPLICATION_COMPONENT, object.getId())));
		}
	}

	private void appendAgentConfigurations(Element appEle, AgentConfiguration[] configs) throws Exception{
		//Element nodes for agent configs
		Element agentConfigsEle = xmlWriter.createElement("agent-configurations");
		appEle.appendChild(agentConfigsEle);
		for(AgentConfiguration config : configs){
			HierarchicalConfigKey key = config.getHierarchicalConfigKey();
			Element configEle = xmlWriter.createElement("agent_configuration",agentConfigsEle);
			xmlWriter.addTextNode(configEle,"override",config.isOverride());
			xmlWriter.addTextNode(configEle,"agent-type",key.getAgentType());
			//Appending all property definitions to an element and all properties
			Set<PropertyDefinition> definitions = new HashSet<PropertyDefinition>();
			for(Property prop : config.getProperties()){
				definitions.add(prop.getDefinition());
			}
			appendPropertyDefinitions(configEle,"property-definitions", definitions.toArray(new PropertyDefinition[definitions.size()]));
			appendProperties(configEle,"properties", config.getProperties());
		}
	}

	private void createAgentConfigurations(Element parentEle, EntityDefinition entityDef) throws Exception{
		AgentConfiguration config;
		Boolean create;
		Element configsEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, "agent-configurations");
		config = new AgentConfiguration();
		List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(configsEle, "agent_configuration");
		for (Element configEle : configEles) {
			create = false;
			// AgentType.valueOf throws IllegalArgumentException when the text is not an exact
			// constant name, which ends the import of this element and of every later one.
			AgentType agentType = AgentType.valueOf(XMLParseUtility.getTextForTagForElement(configEle, "agent-type"));
			// parseBoolean gives true only for the text true in any letter case; any other text,
			// or null, means false.
			boolean override = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, "override"));
			Element propertiesNode = XMLParseUtility.getFirstDirectChildUnderWithName(configEle, "properties");
			Element propertyDefsNode = XMLParseUtility.getFirstDirectChildUnderWithName(configEle, "property-definitions");
			HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef,agentType );
			//Start reusing or creating a agent configuration
			config = agentMgr.getAgentConfiguration(key,false);
			if(config == null){
				create = true;
				config = new AgentConfiguration();
			}
			config.setHierarchicalConfigKey(key);
			config.setOverride(override);
			// Definitions are read first because the properties are resolved against them; the
			// resulting array is set as the configuration's properties, also on a reused
			// configuration.
			PropertyDefinition[] propertyDefs = this.readPropertyDefinitions(propertyDefsNode).definitions;
			Property[] props = this.readProperties(propertiesNode, propertyDefs).properties;
			config.setProperties(props);	
			// create records whether the lookup found nothing, which picks between creating and
			// updating the same object.
			if(create){
				agentMgr.createAgentConfiguration(config);
			}else{
				agentMgr.updateAgentConfiguration(config);
			}
		}
	}

	/**
	 * Batch import ignores which entity the XML belongs to and always attaches configurations to
	 * the application named by batchImportData; the wrappers are collected in a fresh list that is
	 * returned to the caller.
	 */
	@Override
	public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element parentEle, MySQLBatchImportData batchImportData) throws Exception {
		List<MySQLBatchWrapper> mySQLBatchWrappers= new ArrayList<MySQLBatchWrapper>();
		Collection<AgentConfiguration> agentConfigurations = generateAgentConfigutaionsFromElement(parentEle,
			new EntityDefinition(EntityType.APPLICATION, batchImportData.getApplicationId()), batchImportData);
		generateAgentConfigEntitiesForBatchImport(agentConfigurations, batchImportData, mySQLBatchWrappers);
		return mySQLBatchWrappers;
	}

	/**
	 * Returns an empty set unless the import targets an existing application and the entity is an
	 * application, so in every other case nothing read later is skipped as a duplicate.
	 */
	private Set<String> generateUniqueContraintKeysFromExisitngConfigs(EntityDefinition entityDefinition, boolean importIntoExistingApplication) {
		Set<String> existingAgentConfigUniqueConstraintKeys = new HashSet<String>();
		//read agent configs for application
		if(importIntoExistingApplication && entityDefinition.getEntityType()==EntityType.APPLICATION) {
			AgentConfiguration[] existingConfigs = agentMgr.getAgentConfigsByEntityDef(entityDefinition);
			for (AgentConfiguration existingConfig : existingConfigs) {
				// Keys are built from the stored configuration's own attached entity and agent
				// type, in the same form as the keys built for the XML entries.
				String uniqueConstraintKey = getUniqueConstraintKeyString(existingConfig.getAttachedEntity().getEntityType().name(), existingConfig.getAttachedEntity().getEntityId(), existingConfig.getAgentType().name());
				existingAgentConfigUniqueConstraintKeys.add(uniqueConstraintKey);
			}
		}
		return	existingAgentConfigUniqueConstraintKeys;
	}

	/**
	 * Builds one agent configuration per entity type, entity id and agent type combination from the incoming data.
	 * The default agent configurations of the application are added first; configurations read from the xml
	 * replace the override and property values of an entry with the same combination.
	 * Combinations that already exist for the application are skipped and logged.
	 *
	 * @param parentEle Parent element to read agent configurations from
	 * @param entityDef Entity definition for which agent configurations are stored
	 * @param batchImportData Data of the batch import, e.g. application id and file token
	 * @return agent configurations which can be created by batch sql import
	 * @throws Exception if the agent configurations can not be read
	 */
	public Collection<AgentConfiguration> generateAgentConfigutaionsFromElement(Element parentEle, EntityDefinition entityDef, MySQLBatchImportData batchImportData) throws Exception {
		AgentConfiguration config;
		Map<String, AgentConfiguration> uniqueConstraintKeyAgentConfigurationMap = new HashMap<String, AgentConfiguration>();
		// The existing keys are gathered first so that both the defaults and the XML entries can
		// be checked against them.
		Set<String> existingAgentConfigUniqueConstraintKeys = generateUniqueContraintKeysFromExisitngConfigs(entityDef, batchImportData.isImportIntoExistingApplication());
		// Defaults go into the map before the XML is read, so an XML entry with the same key
		// reuses and overwrites the default object. For example, a default for application 7 and
		// agent type name T sits under APPLICATION7T, and an XML element with agent type T for
		// that application updates that same object.
		generateDefaultAgentConfigurationForBatchImport(entityDef, uniqueConstraintKeyAgentConfigurationMap, existingAgentConfigUniqueConstraintKeys);
		Element configsEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, "agent-configurations");
		//We have agent configuration for a specific entity type. But we can have multiple agent types configuration of that entity,id combination
		List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(configsEle, "agent_configuration");
		for (Element configEle : configEles) {
			AgentType agentType = AgentType.valueOf(XMLParseUtility.getTextForTagForElement(configEle, "agent-type"));
			boolean override = Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, "override"));
			Element propertiesNode = XMLParseUtility.getFirstDirectChildUnderWithName(configEle, "properties");
			Element propertyDefsNode = XMLParseUtility.getFirstDirectChildUnderWithName(configEle, "property-definitions");
			HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, agentType);
			String uniqueConstraintKey = getUniqueConstraintKeyString(entityDef.getEntityType().name(), entityDef.getEntityId(), agentType.name());
			// A key the application already has is only logged under the file token; batch import
			// never updates that configuration.
			if(existingAgentConfigUniqueConstraintKeys.contains(uniqueConstraintKey)){
				StringBuffer detailLog = new StringBuffer();
				detailLog.append("\nAgent Config already exists for Entity Type: <").append(entityDef.getEntityType().name()).append(">, Entity Id: <").append(entityDef.getEntityId()).append(">, Agent Type: <").append(agentType.name()).append(">. Skipping it");
				sqlBatchUtil.addToBatchImportLog(batchImportData.getFileToken(), detailLog.toString());
				continue;
			}
			//Start reusing or creating a agent configuration
			if(uniqueConstraintKeyAgentConfigurationMap.containsKey(uniqueConstraintKey)){
				config = uniqueConstraintKeyAgentConfigurationMap.get(uniqueConstraintKey);
			}else{
				config = new AgentConfiguration();
				uniqueConstraintKeyAgentConfigurationMap.put(uniqueConstraintKey,config);
			}
			config.setHierarchicalConfigKey(key);
			config.setOverride(override);
			PropertyDefinition[] propertyDefs = this.readPropertyDefinitions(propertyDefsNode).definitions;
			Property[] props = this.readProperties(propertiesNode, propertyDefs).properties;
			config.setProperties(props);
		}
		// The map's value view is returned; its order follows the HashMap, not the order in the
		// XML.
		return uniqueConstraintKeyAgentConfigurationMap.values();
	}

	/**
	 * For an application, populates the map with the default agent configurations of its agent types,
	 * keyed by the unique constraint key of the agent configuration.
	 * Combinations that already exist for the application are left out.
	 */
	private void generateDefaultAgentConfigurationForBatchImport(EntityDefinition entityDef, Map<String, AgentConfiguration> uniqueConstraintKeyAgentConfigurationMap,Set<String> existingAgentConfigUniqueConstraintKeys){
		// Only application entities receive defaults; for any other entity type the map is left
		// unchanged.
		if(entityDef.getEntityType() == EntityType.APPLICATION) {
			for (AgentConfiguration agentConfiguration : agentMgr.getDefaultAgentConfigurationOfAgentTypes(entityDef.getEntityId())) {
				// The entity type part is fixed to APPLICATION, while the id comes from the
				// default configuration's attached entity.
				String uniqueConstraintKey = getUniqueConstraintKeyString(EntityType.APPLICATION.name(), agentConfiguration.getAttachedEntity().getEntityId(), agentConfiguration.getAgentType().name());
				//Only add the default agent configuration if no configuration exists yet for this combination
				if(!existingAgentConfigUniqueConstraintKeys.contains(uniqueConstraintKey)){
					uniqueConstraintKeyAgentConfigurationMap.put(uniqueConstraintKey,agentConfiguration);
				}
			}
		}
	}

	/**
	 * Concatenates the three parts with no separator: APPLICATION, 7 and T give APPLICATION7T. The
	 * batch path compares these strings to spot configurations that already exist or repeat.
	 */
	private String getUniqueConstraintKeyString(String entityName, long entityId, String agentName){
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(entityName).append(entityId).append(agentName);
		return stringBuffer.toString();
	}

	/**
	 * Prepares batch wrappers for insert() based off the agent configurations
	 */
	public <T extends AEntity> void generateAgentConfigEntitiesForBatchImport(Collection<AgentConfiguration> agentConfigurations, MySQLBatchImportData batchImportData, List<MySQLBatchWrapper> mySQLBatchWrappers) throws Exception {
		// The agent manager turns the configurations into entities for this batch import, and the
		// caller's list is handed to the utility, which builds the batch wrappers for those
		// entities.
		Collection<AgentConfigurationEntity> agentConfigurationEntities = agentMgr.generateAgentConfigurationEntitiesForBatchImport(agentConfigurations, batchImportData);
		sqlBatchUtil.createMySqlBatchWrappersFromEntities(agentConfigurationEntities, mySQLBatchWrappers);
	}

	/**
	 * Reports agent configurations as present only when the root has an agent-configurations child
	 * holding at least one agent_configuration element; a null or empty list counts as absent.
	 */
	@Override
	public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {
		Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "agent-configurations");
		if(parentEle == null){
			return Optional.absent();
		}
		List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle, "agent_configuration");
		if(configEles == null || configEles.size() == 0){
			return Optional.absent();
		}
		return Optional.of(ConfigurationBatchImportType.AGENT_CONFIGURATIONS);
	}

	/**
	 * Takes no further action for agent configurations once the batch rows are created.
	 */
	@Override
	public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {

	}
}
