/*
 * Writes an application's or application component's entry match point configurations to XML and
 * reads them back, covering per-agent-type configs, their transaction match point configurations
 * and custom match point definitions. Export runs from onConfigObjectExport through
 * appendEntryMatchPointConfigs, which appends transaction configurations and then custom
 * definitions using data fetched from empcMgr. Import has two routes. onConfigObjectImport writes
 * each item through empcMgr at once. onConfigObjectBatchImport, for files at version 3.4 or later,
 * collects DTOs in a string-keyed EntryMatchPointConfigDataWrapper, turns them into entities and
 * appends MySQL batch wrappers. Custom definitions are always handled before transaction
 * configurations, and several methods replace the inherited registry's CustomMatchPointDefinition
 * entry.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.DiscoveryResolution;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchPointDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.EntryMatchPointConfigDataWrapper;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.CustomMatchPointDefinitionEntity;
import com.fenvetra.ee.controller.entity.EntryMatchPointConfigEntity;
import com.fenvetra.ee.controller.entity.TransactionMatchPointConfigEntity;
import com.fenvetra.ee.transactiondefinition.config.BTRuleConverter;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

/**
 * Plugs into the configuration XML framework through AConfigObjectXMLReader, which supplies
 * xmlWriter, registry, controllerVersion, applicationManager and the naming-config helpers used
 * below. It also acts as an IApplicationBatchReader for the batch route.
 */
public class EntryMatchPointConfigReader extends AConfigObjectXMLReader implements IApplicationBatchReader {
	/**
	 * Manager behind every read and write of entry match point, transaction and custom definition
	 * data in this class.
	 */
	private final IEntryMatchPointConfigManagerInternal empcMgr = ContextImpl.getInstance().getGlobalBeanInstance(
	        IEntryMatchPointConfigManagerInternal.class);

	/**
	 * Resolved in the constructor from the same global bean context; turns the wrapper's DTO maps
	 * into entities during batch import.
	 */
	private final IApplicationBatchImportManagerInternal appBatchMgr;

	/**
	 * Used only by the pre-3.4 component import path, to reload a component and learn its agent
	 * type.
	 */
	private final IApplicationComponentManagerInternal appCompMgr = ContextImpl.getInstance().getGlobalBeanInstance(
	        IApplicationComponentManagerInternal.class);
	/**
	 * Supplied by the caller. It turns entities into MySQL batch wrappers, adds them to the batch
	 * import data, and writes the per-file import log.
	 */
	BatchImportUtil mySQLBatchUtil;

	public EntryMatchPointConfigReader(ServletContext context, XMLWriter xmlWriter,
	        Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger, BatchImportUtil batchImportUtil)
	        throws NamingException {
		super(context, xmlWriter, registry, logger);
		appBatchMgr = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);
		mySQLBatchUtil = batchImportUtil;
	}

	/**
	 * Dispatches on the exact runtime class, so only Application and ApplicationComponent produce
	 * output. Any other object, including a subclass of either, is ignored and nothing is written.
	 */
	@Override
	public void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception {
		if (object.getClass().equals(Application.class)) {
			appendEntryMatchPointConfigs(parentEle, empcMgr.getEntryMatchPointConfigsByEntityDef(new EntityDefinition(
			        EntityType.APPLICATION, object.getId())));
		} else if (object.getClass().equals(ApplicationComponent.class)) {
			appendEntryMatchPointConfigs(parentEle, empcMgr.getEntryMatchPointConfigsByEntityDef(new EntityDefinition(
			        EntityType.APPLICATION_COMPONENT, object.getId())));
		}
	}

	/**
	 * For each config it writes the override flag and agent type, then re-reads that config's
	 * transaction configurations and custom definitions from empcMgr by the config's key. It does
	 * not use data carried on the config object.
	 */
	private void appendEntryMatchPointConfigs(Element appEle, EntryMatchPointConfig configs[]) throws Exception {
		// We always create the root even if there are not children to create the parent context
		Element empConfigsEle = xmlWriter.createElement("entry-match-point-configurations");
		appEle.appendChild(empConfigsEle);
		for (EntryMatchPointConfig config : configs) {
			HierarchicalConfigKey key = config.getHierarchicalConfigKey();
			// The two-argument createElement attaches the new element under the given parent,
			// unlike the one-argument call above, which needs an explicit appendChild.
			Element configEle = xmlWriter.createElement("entry-match-point-configuration", empConfigsEle);
			xmlWriter.addTextNode(configEle, "override", config.isOverride());
			xmlWriter.addTextNode(configEle, "agent-type", key.getAgentType());

			appendTransactionMatchPointConfigs(configEle, empcMgr.getTransactionMatchPointConfigs(key, false));
			appendCustomMatchPointConfigs(configEle, empcMgr.getCustomMatchPointDefinitions(key, false));
		}
	}

	/**
	 * A null array writes nothing at all, not even the wrapper element, while an empty array
	 * writes an empty custom-match-point-definitions element.
	 */
	private void appendCustomMatchPointConfigs(Element appEle, CustomMatchPointDefinition[] definitions) throws Exception {
		if (definitions == null) {
			return;
		}
		Element defsEle = xmlWriter.createElement("custom-match-point-definitions", appEle);
		HashMap<Long, String> idVsName = new HashMap<Long, String>();
		// Each call puts a fresh id-to-name map under this key, replacing any map an earlier call
		// stored, including one left by another config in the same export.
		registry.put(CustomMatchPointDefinition.class, idVsName);
		for (CustomMatchPointDefinition def : definitions) {
			idVsName.put(def.getId(), def.getName());
			Element defEle = xmlWriter.createElement("custom-match-point-definition", defsEle);
			defEle.setAttribute("transaction-entry-point-type", def.getEntryPointTypeString());
			xmlWriter.addTextNode(defEle, "name", def.getName());
			xmlWriter.addTextNode(defEle, "custom-business-transaction-name", def.getBusinessTransactionName());
			xmlWriter.addTextNode(defEle, "background", def.isBackground());
			xmlWriter.addTextNode(defEle, "enabled", def.isEnabled());
			Element matchRule = xmlWriter.createElement("match-rule", defEle);
			// The match rule is turned into an XML string by BTRuleConverter and parsed back in
			// under match-rule. On import, loadCustomMatchPointDefintionFromElement reads the
			// first child element of match-rule.
			xmlWriter.appendElementFromXmlString(BTRuleConverter.getMatchRuleXML(def), matchRule);
		}
	}

	/**
	 * The array is iterated without a null check. Every tag and attribute name written here must
	 * match what loadTransactionMatchPointConfigFromXmlElement and the excludes parsing read back.
	 */
	private void appendTransactionMatchPointConfigs(Element appEle, TransactionMatchPointConfig[] transactionConfigs)
	        throws Exception {
		// We always create the root even if there are not children to create the parent context
		Element transConfigsEle = xmlWriter.createElement("transaction-configurations");
		appEle.appendChild(transConfigsEle);
		for (TransactionMatchPointConfig config : transactionConfigs) {
			Element configEle = xmlWriter.createElement("configuration", transConfigsEle);
			String entryPointType = config.getEntryPointTypeString();
			configEle.setAttribute("transaction-entry-point-type", entryPointType);
			xmlWriter.addTextNode(configEle, "enable", Boolean.toString(config.isEnabled()));

			MatchPointDiscoveryConfig discoveryConfig = config.getDiscoveryConfig();
			Element discoveryConfigEle = xmlWriter.createElement("discovery-config", configEle);
			// The resolution is stored as its enum constant name, and import restores it with
			// DiscoveryResolution.valueOf. Renaming a constant therefore makes files that hold the
			// old name fail to import.
			discoveryConfigEle.setAttribute("discovery-resolution", discoveryConfig.getDiscoveryResolution().name());
			xmlWriter.addTextNode(discoveryConfigEle, "discovery-config-enabled",
			        Boolean.toString(discoveryConfig.isEnabled()));
			// Excludes are serialised for this configuration's entry point type. Import passes the
			// same type string to readExcludesFromXML.
			xmlWriter.appendElementFromXmlString(BTRuleConverter.getExcludesXML(discoveryConfig.getExcludes(), entryPointType),
			        discoveryConfigEle);
			appendNamingConfig(discoveryConfigEle, discoveryConfig.getNamingConfig());
		}
	}

	/**
	 * The StringBuilder is not used here; the batch path calls this method with null for it.
	 */
	@Override
	public void onConfigObjectImport(Element parentEle, APersistentObject object, StringBuilder stringBuilder)
	        throws Exception {
		if (object.getClass().equals(Application.class)) {
			createEntryMatchPointConfigurations(parentEle, new EntityDefinition(EntityType.APPLICATION, object.getId()));
		} else if (object.getClass().equals(ApplicationComponent.class)) {
			createEntryMatchPointConfigurations(parentEle, new EntityDefinition(EntityType.APPLICATION_COMPONENT,
			        object.getId()));
		}
	}

	/**
	 * The first branch runs for any file at version 3.4 or later, and for an application at any
	 * version. The else branch handles only a component from a pre-3.4 file. For example, a 3.2
	 * file for an application takes the first branch, while a 3.2 file for a component takes the
	 * else branch and builds one config from the component's own agent type.
	 */
	private void createEntryMatchPointConfigurations(Element parentEle, EntityDefinition entityDef) throws Exception {
		if (controllerVersion.get().greaterOrEqualsTo(AConfigObjectXMLReader.VERSION_3_4)
		        || !(entityDef.getEntityType() == EntityType.APPLICATION_COMPONENT)) {
			Collection<Element> configEles = XMLParseUtility.getListofElements(parentEle,
			        "entry-match-point-configurations", "entry-match-point-configuration");
			// For components, default configurations are created only when the file lists at least
			// one configuration, so the lookup below can find a stored config to update.
			// Applications get no such call here.
			if (!configEles.isEmpty() && entityDef.getEntityType() == EntityType.APPLICATION_COMPONENT) {
				empcMgr.createDefaultConfigurationInternal(entityDef);
			}
			for (Element configEle : configEles) {
				// Enum.valueOf throws for an agent-type text that matches no constant, and throws
				// NullPointerException when the tag is missing. Either case aborts the whole
				// import.
				AgentType agentType = AgentType.valueOf(XMLParseUtility.getTextForTagForElement(configEle, "agent-type"));
				HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, agentType);
				EntryMatchPointConfig config = empcMgr.getEntryMatchPointConfiguration(key, false);
				// A listed agent type with no stored config is skipped silently, together with its
				// custom definitions and transaction configurations.
				if (config != null) {
					config.setOverride(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, "override")));
					config.setHierarchicalConfigKey(key);
					empcMgr.updateEntryMatchPointConfiguration(config);
					createCustomMatchPointDefinitions(configEle, key);
					createTransactionMatchPointConfigurations(configEle, key);
				}
			}
		} else {
			// Reload the component to ensure that attached agent type is correct
			ApplicationComponent component = appCompMgr.getApplicationComponentById(entityDef.getEntityId());
			// The agent type comes from the reloaded component's type, not from the file, because
			// pre-3.4 files give components no agent-type element.
			AgentType agentType = component.getComponentType().getAgentType();
			// unknown agent types don't have BTs
			if (agentType == null) {
				return;
			}
			// Ensure default config are created. If a config has already been created during create(), nothing will be done.
			empcMgr.createDefaultConfigurationInternal(entityDef);
			HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, agentType);
			EntryMatchPointConfig config = empcMgr.getEntryMatchPointConfiguration(key, false);
			key.setAgentType(agentType);
			config.setHierarchicalConfigKey(key);
			// Pre-3.4 component settings are always treated as overriding the inherited
			// configuration.
			config.setOverride(true);
			empcMgr.updateEntryMatchPointConfiguration(config);
			// Definitions and transaction configurations are looked up directly under the
			// component element, not under an entry-match-point-configuration element.
			createCustomMatchPointDefinitions(parentEle, key);
			createTransactionMatchPointConfigurations(parentEle, key);
		}
	}

	/**
	 * A definition whose name already exists under this key only takes the stored id; the stored
	 * definition is not updated from the file. Otherwise the definition is created, and the
	 * returned object, which the manager may have given an id, is kept. The registry map is keyed
	 * by definition name, so two elements with the same name leave only the later one in it.
	 */
	@SuppressWarnings("deprecation")
	private void createCustomMatchPointDefinitions(Element parentEle, HierarchicalConfigKey key) throws Exception {
		HashMap<String, CustomMatchPointDefinition> map = new HashMap<String, CustomMatchPointDefinition>();
		registry.put(CustomMatchPointDefinition.class, map);
		Collection<Element> defEles = XMLParseUtility.getListofElements(parentEle, "custom-match-point-definitions",
		        "custom-match-point-definition");

		for (Element defEle : defEles) {
			CustomMatchPointDefinition def = new CustomMatchPointDefinition();
			loadCustomMatchPointDefintionFromElement(defEle, key, def);

			CustomMatchPointDefinition searchDef = empcMgr.getCustomMatchPointDefinitionByName(key, def.getName());
			if (searchDef != null) {
				def.setId(searchDef.getId());
			} else {
				def = empcMgr.createCustomMatchPointDefinition(def);
			}

			map.put(def.getName(), def);
		}
	}

	/**
	 * Fills the given definition in place and also returns it. The entry point type must be set
	 * before the match rule is read, because BTRuleConverter parses the rule for that type. A
	 * missing enabled tag means true. A missing background tag gives false, since
	 * Boolean.parseBoolean(null) is false.
	 */
	private CustomMatchPointDefinition loadCustomMatchPointDefintionFromElement(Element defEle,
	        HierarchicalConfigKey key, CustomMatchPointDefinition def) {
		def.setAttachedEntity(key.getAttachedEntity());
		def.setAgentType(key.getAgentType());
		def.setBusinessTransactionName(XMLParseUtility.getTextForTagForElement(defEle, "custom-business-transaction-name"));
		def.setName(XMLParseUtility.getTextForTagForElement(defEle, "name"));
		def.setEntryPointTypeString(defEle.getAttribute("transaction-entry-point-type"));
		def.setBackground(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(defEle, "background")));
		def.setMatchPointRule(BTRuleConverter.readFromXmlElement(def.getEntryPointTypeString(),
		        XMLParseUtility.getListOfDirectSiblingsForNode(
		                XMLParseUtility.getFirstDirectChildUnderWithName(defEle, "match-rule")).get(0)));
		String enabledStr = XMLParseUtility.getTextForTagForElement(defEle, "enabled");
		def.setEnabled((enabledStr == null) ? true : Boolean.parseBoolean(enabledStr));
		return def;
	}

	/**
	 * Each configuration element either updates the stored configuration with the same entry point
	 * type or creates a new one. Only updates keep the stored excludes. The stored list is fetched
	 * once, before the loop, so configurations created inside the loop are not seen by later
	 * elements.
	 */
	private void createTransactionMatchPointConfigurations(Element parentEle, HierarchicalConfigKey key) throws Exception {
		Collection<Element> transEles = XMLParseUtility
		        .getListofElements(parentEle, "transaction-configurations", "configuration");

		// All current match point configurations should exist already in the system
		TransactionMatchPointConfig[] currentTransConfigs = empcMgr.getTransactionMatchPointConfigs(key, false);
		for (Element transConfigEle : transEles) {
			Boolean updateConfig = true;
			TransactionMatchPointConfig transConfig = new TransactionMatchPointConfig();
			loadTransactionMatchPointConfigFromXmlElement(transConfig, transConfigEle, key);

			// Load excludes from this config
			Element discoveryConfigEle = XMLParseUtility.getFirstDirectChildUnderWithName(transConfigEle, "discovery-config");
			// The excludes element is turned back into a string, because BTRuleConverter parses
			// excludes from XML text for a given entry point type. The result is copied into a
			// mutable list, since it may be replaced by the union below.
			Collection<ExcludeRule> excludes = new LinkedList<ExcludeRule>(Arrays.asList(BTRuleConverter.readExcludesFromXML(
			        XMLWriter.getStringRepresentationForElement(XMLParseUtility.getFirstDirectChildUnderWithName(
			                discoveryConfigEle, "excludes")), transConfig.getEntryPointTypeString())));

			// getConfigOfType signals "no stored configuration of this type" by throwing
			// IllegalArgumentException. That exception switches this element to the create path.
			try {
				TransactionMatchPointConfig existingConfig = getConfigOfType(transConfig.getEntryPointTypeString(),
				        currentTransConfigs);
				transConfig.setId(existingConfig.getId());

				// Update the list of excludes in this transaction configuration
				ArrayList<ExcludeRule> unionRules = new ArrayList<ExcludeRule>(Arrays.asList(existingConfig
				        .getDiscoveryConfig().getExcludes()));
				addAllUniqueRules(unionRules, excludes);
				excludes = unionRules;
			} catch (IllegalArgumentException e) {
				updateConfig = false;
			}
			// On the create path the excludes are only the rules read from the file.
			transConfig.getDiscoveryConfig().setExcludes(excludes.toArray(new ExcludeRule[excludes.size()]));

			if (updateConfig) {
				empcMgr.updateTransactionMatchPointConfig(transConfig);
			} else {
				empcMgr.createTransactionMatchPointConfiguration(transConfig);
			}
		}
	}

	/**
	 * Populates everything except the excludes, which both callers set after merging.
	 * applicationComponentId is taken from the attached entity's id whatever that entity's type
	 * is. The discovery-config element is read without a null check.
	 */
	private void loadTransactionMatchPointConfigFromXmlElement(TransactionMatchPointConfig transConfig,
	        Element transConfigEle, HierarchicalConfigKey key) {
		transConfig.setAttachedEntity(key.getAttachedEntity());
		transConfig.setAgentType(key.getAgentType());
		transConfig.setApplicationComponentId(key.getAttachedEntity().getEntityId());
		transConfig.setEntryPointTypeString(transConfigEle.getAttribute("transaction-entry-point-type"));
		transConfig.setEnabled(Boolean
		        .parseBoolean(XMLParseUtility.getTextForTagForElement(transConfigEle, "enable")));

		MatchPointDiscoveryConfig discoveryConfig = new MatchPointDiscoveryConfig();
		transConfig.setDiscoveryConfig(discoveryConfig);
		Element discoveryConfigEle = XMLParseUtility.getFirstDirectChildUnderWithName(transConfigEle, "discovery-config");
		discoveryConfig
		        .setDiscoveryResolution(DiscoveryResolution.valueOf(discoveryConfigEle.getAttribute("discovery-resolution")));
		discoveryConfig.setEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(discoveryConfigEle,
		        "discovery-config-enabled")));
		discoveryConfig.setNamingConfig(getNamingConfig(discoveryConfigEle));
	}

	/**
	 * Compares names case-insensitively and appends in iteration order. Duplicates inside from are
	 * also dropped, because each accepted name is added to the set. For example, to=[X], from=[x,
	 * y, Y] leaves to=[X, y].
	 */
	private void addAllUniqueRules(Collection<ExcludeRule> to, Collection<ExcludeRule> from) {
		Set<String> uniqueNames = new HashSet<String>();
		for (ExcludeRule rule : to) {
			uniqueNames.add(rule.getName().toLowerCase());
		}
		for (ExcludeRule rule : from) {
			if (uniqueNames.add(rule.getName().toLowerCase())) {
				to.add(rule);
			}
		}
	}

	/**
	 * The match is exact and case-sensitive, and the first match in array order is returned. Both
	 * import routes depend on the exception for the "not found" case.
	 */
	private TransactionMatchPointConfig getConfigOfType(String entryPointType,
	        TransactionMatchPointConfig[] currentTransConfigs) {
		for (TransactionMatchPointConfig config : currentTransConfigs) {
			if (config.getEntryPointTypeString().equals(entryPointType)) {
				return config;
			}
		}
		throw new IllegalArgumentException("Cannot find the transction of entry point type " + entryPointType);
	}

	/**
	 * Files older than 3.4 fall back to the direct import route and return null, so callers must
	 * accept a null list. On failure, the manager's onBeforeDelete hook is called for this
	 * application's id before the error is rethrown with the original as its cause.
	 */
	@Override
	public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element rootElement,
	        MySQLBatchImportData batchImportData) throws Exception {
		ApplicationEntity application = applicationManager.getApplicationEntity(batchImportData.getApplicationId(), false);

		if (!controllerVersion.get().greaterOrEqualsTo(AConfigObjectXMLReader.VERSION_3_4)) {
			try {
				onConfigObjectImport(rootElement, application.toDTO(), null);
			} catch (Exception e) {
				Set<Long> ids = new HashSet<Long>();
				ids.add(application.getId());
				empcMgr.onBeforeDelete(Application.class, ids);
				throw new Exception("Failed while importing Entry Match Point Configurations. "
				        + e.getMessage(), e);
			}
			return null;
		}
		List<MySQLBatchWrapper> mySQLBatchWrappers = new ArrayList<MySQLBatchWrapper>();
		Map<Element, ApplicationEntity> map = new HashMap<Element, ApplicationEntity>();
		map.put(rootElement, application);
		// The root element is paired with the application so the shared generator, which works on
		// any element-to-entity map, can be used.
		generateMySqlWrapperFromXmlElements(map, mySQLBatchWrappers, EntityType.APPLICATION, batchImportData);

		return mySQLBatchWrappers;
	}

	@Override
	public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {
	}

	/**
	 * A single wrapper collects DTOs from every element, so the entity conversion below runs once
	 * per map. Wrappers are appended in a fixed order: entry match point configs, then custom
	 * definitions, then transaction configurations. Each group is also added to batchImportData.
	 */
	public <T extends AEntity> void generateMySqlWrapperFromXmlElements(Map<Element, T> elementEntityMap,
	        List<MySQLBatchWrapper> mySQLBatchWrappers, EntityType entityType, MySQLBatchImportData batchImportData)
	        throws Exception {

		EntryMatchPointConfigDataWrapper configWrapper = new EntryMatchPointConfigDataWrapper();

		for (Element ele : elementEntityMap.keySet()) {
			EntityDefinition entityDefinition = new EntityDefinition(entityType, elementEntityMap.get(ele).getId());
			generateConfigurationsFromXmlElements(ele, entityDefinition, configWrapper, batchImportData);
		}

		Collection<EntryMatchPointConfigEntity> entryMatchPointConfigEntities = appBatchMgr
		        .generateEntitiesForBatchImport(
		                configWrapper.getEntryMatchPointConfigMap().values(), EntryMatchPointConfigEntity.class,
		                Optional.<Map<String, String>> absent());

		mySQLBatchUtil.createMySqlBatchWrappersFromEntities(entryMatchPointConfigEntities, mySQLBatchWrappers);
		mySQLBatchUtil.addEntitiesToBatchImportData(entryMatchPointConfigEntities, batchImportData);

		Collection<CustomMatchPointDefinitionEntity> customMatchPointDefinitionEntities = appBatchMgr
		        .generateEntitiesForBatchImport(
		                configWrapper.getMapForCustomMatchPointDef().values(), CustomMatchPointDefinitionEntity.class,
		                Optional.<Map<String, String>> absent());

		mySQLBatchUtil.createMySqlBatchWrappersFromEntities(customMatchPointDefinitionEntities, mySQLBatchWrappers);
		mySQLBatchUtil.addEntitiesToBatchImportData(customMatchPointDefinitionEntities, batchImportData);

		// The registry is filled from the created custom definition entities before the
		// transaction configurations are converted.
		putIntoRegistry(customMatchPointDefinitionEntities);

		Collection<TransactionMatchPointConfigEntity> transactionMatchPointDefinitionEntities = appBatchMgr
		        .generateEntitiesForBatchImport(
		                configWrapper.getMapForTransactionMatchPointDef().values(), TransactionMatchPointConfigEntity.class,
		                Optional.<Map<String, String>> absent());
		mySQLBatchUtil.createMySqlBatchWrappersFromEntities(transactionMatchPointDefinitionEntities, mySQLBatchWrappers);

		mySQLBatchUtil.addEntitiesToBatchImportData(transactionMatchPointDefinitionEntities, batchImportData);

	}

	/**
	 * Unique keys are the entity type name, the entity id and the agent type name joined without
	 * separators. For example, APPLICATION with id 42 gives "APPLICATION42" followed by the agent
	 * name. The same layout is used to look up configs that the defaults step placed in the
	 * wrapper.
	 */
	public void generateConfigurationsFromXmlElements(Element ele, EntityDefinition entityDefinition,
	        EntryMatchPointConfigDataWrapper configWrapper, MySQLBatchImportData batchImportData) throws Exception {

		Collection<Element> configEles = XMLParseUtility.getListofElements(ele, "entry-match-point-configurations",
		        "entry-match-point-configuration");

		Set<String> uniqueConstraintKeys = generateUniqueContraintKeysFromExisitngConfigs(entityDefinition,
		        batchImportData.isImportIntoExistingApplication());

		// Defaults are loaded into the wrapper for an application even when the file lists no
		// configurations. For other entity types they are loaded only when configurations are
		// present. The keys of stored configurations are passed along with the wrapper.
		if (entityDefinition.getEntityType() == EntityType.APPLICATION || (!configEles.isEmpty())) {
			empcMgr.getDefaultConfigurationOfAgentTypeForBatchImport(entityDefinition, uniqueConstraintKeys, configWrapper);
		}

		if (configEles == null || configEles.size() == 0) {
			return;
		}

		for (Element configEle : configEles) {
			AgentType agentType = AgentType.valueOf(XMLParseUtility.getTextForTagForElement(configEle, "agent-type"));
			String uniqueConstraintKey = getUniqueConstraintKeyString(entityDefinition.getEntityType().name(),
			        entityDefinition.getEntityId(), agentType.name());

			// A configuration already stored for this entity and agent type is logged against the
			// file token and left unchanged. This happens only when importing into an existing
			// application.
			if (uniqueConstraintKeys.contains(uniqueConstraintKey)) {
				StringBuffer detailLog = new StringBuffer();
				detailLog.append("\nEntry Match Point Config Already exists for EntityType: <")
				        .append(entityDefinition.getEntityType().name()).append(">, EntityId: <")
				        .append(entityDefinition.getEntityId()).append(">, Agent Type : <").append(agentType.name())
				        .append(">. Skipping it");
				mySQLBatchUtil.addToBatchImportLog(batchImportData.getFileToken(), detailLog.toString());
				continue;
			}
			HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);
			// The lookup succeeds only if the defaults step stored a config under exactly this key
			// string. An element whose agent type has no entry is ignored without a log line.
			EntryMatchPointConfig config = configWrapper.getEntryMatchPointConfigMap().get(uniqueConstraintKey);
			if (config != null) {
				config.setOverride(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, "override")));
				config.setHierarchicalConfigKey(key);
				generateCustomMatchPointDefinitionsFromElement(configEle, key, configWrapper.getMapForCustomMatchPointDef());
				generateTransactionMatchPointConfigFromElement(configEle, key,
				        configWrapper.getMapForTransactionMatchPointDef());
			}
		}

	}

	/**
	 * Returns an empty set unless importing into an existing application at the application level,
	 * in which case nothing is skipped for other inputs.
	 */
	private Set<String> generateUniqueContraintKeysFromExisitngConfigs(EntityDefinition entityDefinition,
	        boolean importIntoExistingApplication) {
		Set<String> uniqueConstraintKeys = new HashSet<String>();
		if (importIntoExistingApplication && entityDefinition.getEntityType() == EntityType.APPLICATION) {
			EntryMatchPointConfig[] existingConfigs = empcMgr.getEntryMatchPointConfigsByEntityDef(entityDefinition);
			for (EntryMatchPointConfig existingConfig : existingConfigs) {
				String mapKey = getUniqueConstraintKeyString(existingConfig.getAttachedEntity().getEntityType().name(),
				        existingConfig.getAttachedEntity().getEntityId(), existingConfig.getAgentType().name());
				uniqueConstraintKeys.add(mapKey);
			}
		}
		return uniqueConstraintKeys;
	}

	private String getUniqueConstraintKeyString(String entityName, long entityId, String agentName) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(entityName).append(entityId).append(agentName);
		return stringBuffer.toString();
	}

	/**
	 * Definitions are keyed by entity, agent type and business transaction name, not by definition
	 * name as in the direct route. Elements sharing a business transaction name reuse one DTO, and
	 * the later element's fields overwrite it. No ids are assigned here.
	 */
	private void generateCustomMatchPointDefinitionsFromElement(Element parentEle, HierarchicalConfigKey key,
	        Map<String, CustomMatchPointDefinition> mapForCustomMatchPpointDef) {
		Collection<Element> defEles = XMLParseUtility.getListofElements(parentEle, "custom-match-point-definitions",
		        "custom-match-point-definition");

		for (Element defEle : defEles) {
			String bTName = XMLParseUtility.getTextForTagForElement(defEle, "custom-business-transaction-name");
			String mapKey = key.getAttachedEntity().getEntityType().name() + key.getAttachedEntity().getEntityId()
			        + key.getAgentType().name() + bTName;
			CustomMatchPointDefinition def;

			if (mapForCustomMatchPpointDef.containsKey(mapKey)) {
				def = mapForCustomMatchPpointDef.get(mapKey);
			} else {
				def = new CustomMatchPointDefinition();
				mapForCustomMatchPpointDef.put(mapKey, def);
			}

			loadCustomMatchPointDefintionFromElement(defEle, key, def);
		}
	}

	/**
	 * Existing configurations come from the wrapper's map, not the database. On a type match the
	 * new DTO takes the existing id and name, so its map key equals the existing entry's key and
	 * the put replaces that entry. The excludes are merged as in the direct route.
	 */
	private void generateTransactionMatchPointConfigFromElement(Element parentEle, HierarchicalConfigKey key,
	        Map<String, TransactionMatchPointConfig> mapForTransactionMatchPointDef) throws Exception {
		Collection<Element> transEles = XMLParseUtility.getListofElements(parentEle, "transaction-configurations",
		        "configuration");

		// All current match point configurations should exist already in the system
		TransactionMatchPointConfig[] currentTransConfigs = getExistingTransactionMatchPointConfigs(key,
		        mapForTransactionMatchPointDef);
		for (Element transConfigEle : transEles) {
			Boolean updateConfig = true;
			TransactionMatchPointConfig transConfig = new TransactionMatchPointConfig();
			loadTransactionMatchPointConfigFromXmlElement(transConfig, transConfigEle, key);

			// Load excludes from this config
			Element discoveryConfigEle = XMLParseUtility.getFirstDirectChildUnderWithName(transConfigEle, "discovery-config");
			Collection<ExcludeRule> excludes = new LinkedList<ExcludeRule>(Arrays.asList(BTRuleConverter.readExcludesFromXML(
			        XMLWriter.getStringRepresentationForElement(XMLParseUtility.getFirstDirectChildUnderWithName(
			                discoveryConfigEle, "excludes")), transConfig.getEntryPointTypeString())));

			TransactionMatchPointConfig existingConfig;
			try {
				existingConfig = getConfigOfType(transConfig.getEntryPointTypeString(),
				        currentTransConfigs);
			} catch (IllegalArgumentException e) {
				// No configuration of this type yet, so it is added as a new one.
				existingConfig = null;
			}
			if (existingConfig != null) {
				transConfig.setId(existingConfig.getId());
				transConfig.setName(existingConfig.getName());

				// Update the list of excludes in this transaction configuration
				ArrayList<ExcludeRule> unionRules = new ArrayList<ExcludeRule>(Arrays.asList(existingConfig
				        .getDiscoveryConfig().getExcludes()));
				addAllUniqueRules(unionRules, excludes);
				excludes = unionRules;
			}
			transConfig.getDiscoveryConfig().setExcludes(excludes.toArray(new ExcludeRule[excludes.size()]));

			String transactionMapKey = transConfig.getAttachedEntity().getEntityType().name()
			        + transConfig.getAttachedEntity().getEntityId() + transConfig.getAgentType().name()
			        + transConfig.getName();
			mapForTransactionMatchPointDef.put(transactionMapKey, transConfig);
		}
	}

	/**
	 * Selects entries whose key starts with entity type name, entity id and agent type name joined
	 * together. This is the same prefix generateTransactionMatchPointConfigFromElement puts in
	 * front of a configuration's name.
	 */
	private TransactionMatchPointConfig[] getExistingTransactionMatchPointConfigs(HierarchicalConfigKey key,
	        Map<String, TransactionMatchPointConfig> mapForTransactionMatchPointDef) {
		List<TransactionMatchPointConfig> transactionMatchPointConfigList = new ArrayList<TransactionMatchPointConfig>();
		for (String mapKey : mapForTransactionMatchPointDef.keySet()) {
			if (mapKey.startsWith(key.getAttachedEntity().getEntityType().name() + key.getAttachedEntity().getEntityId()
			        + key.getAgentType().name())) {
				transactionMatchPointConfigList.add(mapForTransactionMatchPointDef.get(mapKey));
			}
		}
		TransactionMatchPointConfig[] transactionMatchPointConfigs = new TransactionMatchPointConfig[transactionMatchPointConfigList
		        .size()];
		return transactionMatchPointConfigList.toArray(transactionMatchPointConfigs);
	}

	/**
	 * Replaces the registry's CustomMatchPointDefinition entry with entities keyed by business
	 * transaction name, entry point type, entity type name, entity id and agent type name, joined
	 * without separators.
	 */
	private void putIntoRegistry(Collection<CustomMatchPointDefinitionEntity> customMatchPointDefinitionEntities) {
		Map<String, CustomMatchPointDefinitionEntity> map = new HashMap<String, CustomMatchPointDefinitionEntity>();
		registry.put(CustomMatchPointDefinition.class, map);
		for (AEntity aEntity : customMatchPointDefinitionEntities) {
			CustomMatchPointDefinitionEntity entity = (CustomMatchPointDefinitionEntity) aEntity;
			String mapKey = entity.getBusinessTransactionName() + entity.getEntryPointType()
			        + entity.getHierarchicalConfigKey().getAttachedEntityType().name()
			        + entity.getHierarchicalConfigKey().getAttachedEntityId()
			        + entity.getHierarchicalConfigKey().getAgentType().name();
			map.put(mapKey, entity);
		}
	}

	/**
	 * Reports this import type only when the root has a direct entry-match-point-configurations
	 * child holding at least one direct entry-match-point-configuration element. Otherwise it
	 * returns absent.
	 */
	@Override
	public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {
		Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement,
		        "entry-match-point-configurations");
		if (parentEle == null) {
			return Optional.absent();
		}
		List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle,
		        "entry-match-point-configuration");
		if (configEles == null || configEles.size() == 0) {
			return Optional.absent();
		}
		return Optional.of(ConfigurationBatchImportType.ENTRY_MATCH_POINT_CONFIGURATIONS);
	}
}
