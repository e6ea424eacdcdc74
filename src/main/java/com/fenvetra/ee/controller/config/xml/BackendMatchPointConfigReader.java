/*
 * Moves backend match point configurations, with their custom exit point definitions and backend
 * discovery configurations, between the configuration store and XML for an application or
 * application component. Export reads each stored configuration through the backend match point
 * manager and writes nested elements. The single-object import reads those elements back and
 * updates or creates records directly. The batch import instead collects DTOs into a
 * BackendMatchPointConfigDataWrapper, keyed by unique-constraint strings, and turns them into
 * MySQL batch wrappers. Below VERSION_3_4, a component import takes a legacy route and batch
 * import falls back to the direct import; postCreate then adds instrumentation point metrics for
 * the exit point definitions recorded in the batch import data.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.DefaultBackendDiscoveryConfigs;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.BackendMatchPointConfigDataWrapper;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.util.ReflectionUtility;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BackendDiscoveryConfigEntity;
import com.fenvetra.ee.controller.entity.BackendMatchPointConfigEntity;
import com.fenvetra.ee.controller.entity.CustomExitPointDefinitionEntity;
import com.fenvetra.ee.controller.entity.InstrumentationPointEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

public class BackendMatchPointConfigReader extends AConfigObjectXMLReader implements IApplicationBatchReader {
    
    // Backend Match Point Configuration Tags
    private static final String TYPE_TAG = "type";
    private static final String CUSTOM_EXIT_POINT_DEFINITION_TAG = "custom-exit-point-definition";
    private static final String CUSTOM_EXIT_POINT_DEFINITIONS_TAG = "custom-exit-point-definitions";
    private static final String BACKEND_DISCOVERY_CONFIGURATION_TAG = "backend-discovery-configuration";
    private static final String BACKEND_DISCOVERY_CONFIGURATIONS_TAG = "backend-discovery-configurations";
    private static final String DISCOVERY_ENABLED_TAG = "discovery-enabled";
    private static final String CORRELATION_ENABLED_TAG = "correlation-enabled";
    private static final String SUPPORTS_CORRELATION_TAG = "supports-correlation";
    private static final String BACKEND_IDENTITY_OPTIONS_TAG = "backend-identity-options";
    private static final String BACKEND_IDENTITY_OPTION_TAG = "backend-identity-option";
    private static final String BACKEND_DISCOVERY_CONDITIONS_TAG = "backend-discovery-conditions";
    private static final String BACKEND_DISCOVERY_CONDITION_TAG = "backend-discovery-condition";
    private static final String NAMING_OPTIONS_TAG = "naming-options";
    private static final String NAMING_ACTIONS_TAG = "naming-actions";
    private static final String PRIORITY_TAG = "priority";
    private static final String EXIT_POINT_TYPE_TAG = "exit-point-type";
    private static final String EXIT_POINT_SUBTYPE_TAG = "exit-point-subtype";
    private static final String IDENTITY_NAME_TAG = "identity-name";
    /**
     * Manager used for the direct reads and writes of match point, exit point and discovery
     * records; fetched from the global bean context in the constructor.
     */
    private IBackendMatchPointConfigManagerInternal bmpcMgr;

    /**
     * Turns the collected DTOs into entities for batch import, and persists the mapping-table
     * wrapper built in postCreate.
     */
    private final IApplicationBatchImportManagerInternal appBatchMgr;

    /**
     * In this class it is used only by the legacy component import, to find the component's agent
     * type.
     */
    IApplicationComponentManagerInternal appCompMgr;
   
    
    /**
     * Supplied by the caller rather than looked up; it builds the MySQL batch wrappers, writes to
     * the batch import log and records entities into the batch import data.
     */
    private BatchImportUtil mySQLBatchUtil;

    /**
     * Passes the writer, registry and logger to the base reader and pulls the three managers from
     * the ContextImpl singleton; the batch utility is the only collaborator taken from the caller.
     */
    public BackendMatchPointConfigReader(ServletContext context, XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>, Map> registry,  ILoggerWrapper logger,  BatchImportUtil importUtil)
            throws NamingException {
        super(context, xmlWriter, registry, logger);
        this.bmpcMgr = ContextImpl.getInstance().getGlobalBeanInstance(IBackendMatchPointConfigManagerInternal.class);
        this.appCompMgr = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
        this.appBatchMgr = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);
        this.mySQLBatchUtil = importUtil;

    }

    @Override
    protected void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception {
        if(object.getClass().equals(Application.class)) {
            appendBackendMatchPointConfigs(parentEle, bmpcMgr.getBackendMatchPointConfigsByEntityDef(new EntityDefinition(EntityType.APPLICATION, object.getId())));
        } else if(object.getClass().equals(ApplicationComponent.class)) {
            appendBackendMatchPointConfigs(parentEle, bmpcMgr.getBackendMatchPointConfigsByEntityDef(new EntityDefinition(EntityType.APPLICATION_COMPONENT, object.getId())));
        }
    }
    
    /**
     * Always writes the backend-match-point-configurations wrapper, even for an empty array, then
     * one child per configuration holding its override flag and agent type. Each child then gets
     * the exit point definitions and discovery configurations fetched from the manager by that
     * configuration's hierarchical key.
     */
    private void appendBackendMatchPointConfigs(Element parentEle, BackendMatchPointConfig[] backendMatchPointConfigs) throws ServerException {
        
        Element bmpConfigsEle = xmlWriter.createElement("backend-match-point-configurations");
        parentEle.appendChild(bmpConfigsEle);
        
        for (BackendMatchPointConfig config : backendMatchPointConfigs) {
            HierarchicalConfigKey key = config.getHierarchicalConfigKey();
            Element configEle = xmlWriter.createElement("backend-match-point-configuration", bmpConfigsEle);
            xmlWriter.addTextNode(configEle, "override", config.isOverride());
            xmlWriter.addTextNode(configEle, "agent-type", key.getAgentType());
            appendCustomExitPointDefinitions(configEle, bmpcMgr.getAllCustomExitPointDefinitions(key, false));
            appendBackendDiscoveryConfigs(configEle, bmpcMgr.getBackendDiscoveryConfigs(key, false));
        }
        
    }
    
    /**
     * A null array writes nothing, while an empty one still writes an empty wrapper element. Each
     * configuration becomes one element with its name, identity options, conditions, three boolean
     * flags, priority, and exit point type and subtype;
     * generateBackendDiscoveryConfigurationFromElement reads back the same tags.
     */
    private void appendBackendDiscoveryConfigs(Element parentEle, BackendDiscoveryConfig[] backendDiscoveryConfigs) {
        if (backendDiscoveryConfigs == null) {
            return;
        }
        Element bdcsEle = xmlWriter.createElement(BACKEND_DISCOVERY_CONFIGURATIONS_TAG, parentEle);
        for (BackendDiscoveryConfig config : backendDiscoveryConfigs) {
            Element bdcEle = xmlWriter.createElement(BACKEND_DISCOVERY_CONFIGURATION_TAG, bdcsEle);
            xmlWriter.addTextNode(bdcEle, "name", config.getName());
            appendBackendIdentityOptions(bdcEle, config.getIdentityOptions());
            appendBackendDiscoveryConditions(bdcEle, config.getDiscoveryConditions());
            xmlWriter.addTextNode(bdcEle, DISCOVERY_ENABLED_TAG, config.isDiscoveryEnabled());
            xmlWriter.addTextNode(bdcEle, CORRELATION_ENABLED_TAG, config.isCorrelationEnabled());
            xmlWriter.addTextNode(bdcEle, SUPPORTS_CORRELATION_TAG, config.isSupportsCorrelation());
            xmlWriter.addTextNode(bdcEle, PRIORITY_TAG, config.getPriority());
            xmlWriter.addTextNode(bdcEle, EXIT_POINT_TYPE_TAG, config.getExitPointType());
            xmlWriter.addTextNode(bdcEle, EXIT_POINT_SUBTYPE_TAG, config.getExitPointSubType());
        }
    }
    
    /**
     * Follows the same null versus empty rule as the other append helpers. Each condition is
     * written as its identity name plus the string match, which getStringMatch reads back on
     * import.
     */
    private void appendBackendDiscoveryConditions(Element parentEle, BackendDiscoveryCondition[] discoveryConditions) {
        if (discoveryConditions == null) {
            return;
        }
        Element discoveryConditionsEle = xmlWriter.createElement(BACKEND_DISCOVERY_CONDITIONS_TAG, parentEle);
        for (BackendDiscoveryCondition cond : discoveryConditions) {
            Element discoveryConditionEle = xmlWriter.createElement(BACKEND_DISCOVERY_CONDITION_TAG, discoveryConditionsEle);
            xmlWriter.addTextNode(discoveryConditionEle, IDENTITY_NAME_TAG, cond.getIdentityName());
            appendStringMatch(cond.getMatch(), discoveryConditionEle);
        }
    }
    
    /**
     * Each option keeps its naming options and naming actions as separate name-value lists under
     * their own tags, so getBackendIdentityOptions can read them back with getNameValuePairs.
     */
    private void appendBackendIdentityOptions(Element parentEle, BackendIdentityOption[] backendIdentityOptions) {
        if (backendIdentityOptions == null) {
            return;
        }
        Element identityOptionsEle = xmlWriter.createElement(BACKEND_IDENTITY_OPTIONS_TAG, parentEle);
        for (BackendIdentityOption option : backendIdentityOptions) {
            Element identityOptionEle = xmlWriter.createElement(BACKEND_IDENTITY_OPTION_TAG, identityOptionsEle);
            xmlWriter.addTextNode(identityOptionEle, "name", option.getName());
            appendNameValuePairsAsTag(option.getNamingOptions(), NAMING_OPTIONS_TAG, identityOptionEle);
            appendNameValuePairsAsTag(option.getNamingActions(), NAMING_ACTIONS_TAG, identityOptionEle);
            xmlWriter.addTextNode(identityOptionEle, "enabled", option.isEnabled());
        }
    }
    
    private void appendCustomExitPointDefinitions(Element parentEle, CustomExitPointDefinition[] exitPointDefs) throws ServerException {
        if (exitPointDefs == null) {
            return;
        }
        Element exitPointDefsEle = xmlWriter.createElement(CUSTOM_EXIT_POINT_DEFINITIONS_TAG, parentEle);
        for (CustomExitPointDefinition exitPointDef : exitPointDefs) {
            Element exitPointDefEle = xmlWriter.createElement(CUSTOM_EXIT_POINT_DEFINITION_TAG, exitPointDefsEle);
            xmlWriter.addTextNode(exitPointDefEle, "name", exitPointDef.getName());
            appendInstrumentationPoint(exitPointDef.getInstrumentationPoint(), exitPointDefEle);
            appendMethodInvocationDataGathererConfigs(exitPointDefEle, exitPointDef.getExitPointIdentifiers());
            String type = exitPointDef.getType();
            // The type tag is written only when a type is set, so an exported definition without a
            // type has no type element.
            if (type != null) {
                xmlWriter.addTextNode(exitPointDefEle, TYPE_TAG, type);
            }
        }
    }

    @Override
    protected void onConfigObjectImport(Element parentEle, APersistentObject object, StringBuilder stringBuilder) throws Exception {
        if(object.getClass().equals(Application.class)) {
            createBackendMatchPointConfigs(parentEle, new EntityDefinition(EntityType.APPLICATION, object.getId()));
        } else if(object.getClass().equals(ApplicationComponent.class)) {
            createBackendMatchPointConfigs(parentEle, new EntityDefinition(EntityType.APPLICATION_COMPONENT, object.getId()));
        }
    }
    
    private void createBackendMatchPointConfigs(Element parentEle, EntityDefinition entityDef) throws Exception {

        // Starts with a key whose agent type is null; each route below sets the agent type before
        // any record is written.
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, null);
        
        // Legacy route for components when the controller is older than VERSION_3_4. Exit point
        // definitions are read from the component element itself rather than from a
        // backend-match-point-configuration entry, and the agent type comes from the stored
        // component type instead of the XML. Applications take the normal route whatever the
        // version.
        if((!controllerVersion.get().greaterOrEqualsTo(VERSION_3_4)) && entityDef.getEntityType() == EntityType.APPLICATION_COMPONENT) { //Backwards compatibility
            ApplicationComponent component = appCompMgr.getApplicationComponentById(entityDef.getEntityId());
            AgentType agentType = component.getComponentType().getAgentType();
            // A component type with no agent type cannot form a key, so nothing is imported for
            // it.
            if (agentType == null) {
                return;
            }
            Collection<Element> cepdEles = XMLParseUtility.getListofElements(parentEle, CUSTOM_EXIT_POINT_DEFINITIONS_TAG, CUSTOM_EXIT_POINT_DEFINITION_TAG);
            // With no definitions, no configuration is created at all, and existing records for
            // this component are left as they are.
            if (cepdEles.isEmpty()) {
                return;
            }
            key.setAgentType(agentType);
            BackendMatchPointConfig config = new BackendMatchPointConfig();
            // The legacy configuration is always created with override on; unlike the normal
            // route, it does not look for an existing configuration first.
            config.setOverride(true);
            config.setHierarchicalConfigKey(key);
            bmpcMgr.createBackendMatchPointConfig(config);
            createCustomExitPointDefinitions(cepdEles, key);
            // Seeds the Java default discovery configurations only for the app agent, and only
            // when the key has none yet, so a repeated import does not add them twice.
            if (agentType == AgentType.APP_AGENT && (bmpcMgr.getBackendDiscoveryConfigs(key, false).length == 0)) {
                for (BackendDiscoveryConfig subConfig : DefaultBackendDiscoveryConfigs.getJavaDefaultConfigs()) {
                    // Each default is stamped with this component's agent type and attached entity
                    // before it is created.
                    subConfig.setAgentType(agentType);
                    subConfig.setAttachedEntity(key.getAttachedEntity());
                    bmpcMgr.createBackendDiscoveryConfig(subConfig);
                }
            }
            return;
        }
        
        Collection<Element> configEles = XMLParseUtility.getListofElements(parentEle, "backend-match-point-configurations", "backend-match-point-configuration");
        for (Element configEle : configEles) {
            // AgentType.valueOf needs the exact constant name; agent-type text that is not a
            // constant name throws and aborts the rest of the import.
            AgentType agentType = AgentType.valueOf(XMLParseUtility.getTextForTagForElement(configEle, "agent-type"));
            key = new HierarchicalConfigKey(entityDef, agentType);
            BackendMatchPointConfig config = bmpcMgr.getBackendMatchPointConfigByKey(key, false);
            // An existing configuration for the same entity and agent type is updated in place;
            // otherwise a new one is created. Boolean.parseBoolean treats anything but "true" in
            // any case, including a missing value, as false.
            if (config != null) {
                config.setOverride(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, "override")));
                config.setHierarchicalConfigKey(key);
                bmpcMgr.updateBackendMatchPointConfig(config);
            } else {
                config = new BackendMatchPointConfig();
                config.setOverride(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, "override")));
                config.setHierarchicalConfigKey(key);
                bmpcMgr.createBackendMatchPointConfig(config);
            }
            // Exit point definitions are replaced wholesale for the key, while discovery
            // configurations on the next line are merged by name.
            createCustomExitPointDefinitions(XMLParseUtility.getListofElements(configEle, CUSTOM_EXIT_POINT_DEFINITIONS_TAG, CUSTOM_EXIT_POINT_DEFINITION_TAG), key);
            createBackendDiscoveryConfigs(configEle, key);
        }
    }
    
    /**
     * Builds the DTO without touching the store, so both the direct import and the batch path use
     * it.
     */
    private BackendDiscoveryConfig generateBackendDiscoveryConfigurationFromElement(Element bdcEle, HierarchicalConfigKey key)
    {
        BackendDiscoveryConfig bdConfig = new BackendDiscoveryConfig();
        bdConfig.setAttachedEntity(key.getAttachedEntity());
        bdConfig.setAgentType(key.getAgentType());
        bdConfig.setName(XMLParseUtility.getTextForTagForElement(bdcEle, "name"));
        bdConfig.setCorrelationEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(bdcEle, CORRELATION_ENABLED_TAG)));
        bdConfig.setDiscoveryEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(bdcEle, DISCOVERY_ENABLED_TAG)));
        bdConfig.setSupportsCorrelation(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(bdcEle, SUPPORTS_CORRELATION_TAG)));
        // Integer.parseInt throws NumberFormatException for a missing or non-numeric priority,
        // which aborts the import.
        bdConfig.setPriority((Integer.parseInt(XMLParseUtility.getTextForTagForElement(bdcEle, PRIORITY_TAG))));
        String exitType = XMLParseUtility.getTextForTagForElement(bdcEle, EXIT_POINT_TYPE_TAG);
        bdConfig.setExitPointType(exitType);
        String exitSubtype = XMLParseUtility.getTextForTagForElement(bdcEle, EXIT_POINT_SUBTYPE_TAG);
        // A missing subtype falls back to the type; for example, type HTTP with no subtype is
        // stored with subtype HTTP.
        bdConfig.setExitPointSubType(exitSubtype == null ? exitType : exitSubtype); //backwards compatibility
        
        BackendIdentityOption[] identityOptionsArray = getBackendIdentityOptions(bdcEle);
        bdConfig.setIdentityOptions(identityOptionsArray);
        BackendDiscoveryCondition[] discoveryConditionsArray = getBackendDiscoveryConditions(bdcEle);
        bdConfig.setDiscoveryConditions(discoveryConditionsArray);
        
        return bdConfig;
    }
    
    private void createBackendDiscoveryConfigs(Element parentEle, HierarchicalConfigKey key) throws ServerException {
        Collection<Element> bdcEles = XMLParseUtility.getListofElements(parentEle, BACKEND_DISCOVERY_CONFIGURATIONS_TAG, BACKEND_DISCOVERY_CONFIGURATION_TAG);
        // The stored configurations are read once, before the loop. A configuration created inside
        // the loop is not found by later elements, so two elements sharing a name that is not yet
        // stored are each created.
        BackendDiscoveryConfig[] currentBDConfigs = bmpcMgr.getBackendDiscoveryConfigs(key, false);
        for (Element bdcEle : bdcEles) {
            BackendDiscoveryConfig bdConfig = generateBackendDiscoveryConfigurationFromElement(bdcEle, key);
            Boolean updateConfig = true;
            // getConfigOfName signals "not found" by throwing IllegalArgumentException, and that
            // is what selects the create branch below.
            try {
                BackendDiscoveryConfig existingConfig = getConfigOfName(bdConfig.getName(), currentBDConfigs);
                // Taking the stored id makes the update reach the existing record. Taking the
                // stored name keeps its original case, since the match ignores case: XML name http
                // updates stored Http and keeps Http.
                bdConfig.setId(existingConfig.getId());
                bdConfig.setName(existingConfig.getName());
            } catch(IllegalArgumentException e){
                updateConfig = false;
            }
            if (updateConfig) {
                
                bmpcMgr.updateBackendDiscoveryConfig(bdConfig);
            } else {
            bmpcMgr.createBackendDiscoveryConfig(bdConfig);
            }
        }
    }
    
    /**
     * Returns an empty array, never null, when the element has no conditions.
     */
    private BackendDiscoveryCondition[] getBackendDiscoveryConditions(Element ele) {
        List<BackendDiscoveryCondition> discoveryConditions = new ArrayList<BackendDiscoveryCondition>();
        Collection<Element> bdCondEles = XMLParseUtility.getListofElements(ele, BACKEND_DISCOVERY_CONDITIONS_TAG, BACKEND_DISCOVERY_CONDITION_TAG);
        for (Element bdCondEle : bdCondEles) {
            BackendDiscoveryCondition condition = new BackendDiscoveryCondition();
            condition.setIdentityName(XMLParseUtility.getTextForTagForElement(bdCondEle, IDENTITY_NAME_TAG));
            condition.setMatch(getStringMatch(bdCondEle));
            discoveryConditions.add(condition);
        }
        return discoveryConditions.toArray(new BackendDiscoveryCondition[discoveryConditions.size()]);
    }
    
    /**
     * Returns an empty array when there are no options. Each option's enabled flag is false unless
     * its text is "true".
     */
    private BackendIdentityOption[] getBackendIdentityOptions(Element ele) {
        List<BackendIdentityOption> identityOptions = new ArrayList<BackendIdentityOption>();
        Collection<Element> bioEles = XMLParseUtility.getListofElements(ele, BACKEND_IDENTITY_OPTIONS_TAG, BACKEND_IDENTITY_OPTION_TAG);
        for (Element identityOptionEle : bioEles) {
            BackendIdentityOption option = new BackendIdentityOption();
            option.setName(XMLParseUtility.getTextForTagForElement(identityOptionEle, "name"));
            option.setEnabled(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(identityOptionEle, "enabled")));
            option.setNamingOptions(getNameValuePairs(identityOptionEle, NAMING_OPTIONS_TAG));
            option.setNamingActions(getNameValuePairs(identityOptionEle, NAMING_ACTIONS_TAG));
            identityOptions.add(option);
        }
        return identityOptions.toArray(new BackendIdentityOption[identityOptions.size()]);
    }
    
    /**
     * Deletes every exit point definition stored for the key before creating the ones from the
     * XML. An empty collection therefore removes them all, and re-importing the same file does not
     * duplicate them.
     */
    private void createCustomExitPointDefinitions(Collection<Element> exitPointDefEles, HierarchicalConfigKey key) throws Exception{
        for (CustomExitPointDefinition def : bmpcMgr.getAllCustomExitPointDefinitions(key, false)) {
            bmpcMgr.deleteCustomExitPointDefinition(def.getId());
        }
        for (Element ele : exitPointDefEles) {
            bmpcMgr.createCustomExitPointDefinition(generateCustomExitPointDefinitionFromElement(ele, key));
        }
    }
    
    /**
     * applicationComponentId is fixed at 0; the owner is carried by the attached entity and agent
     * type taken from the key.
     */
    private CustomExitPointDefinition generateCustomExitPointDefinitionFromElement(Element ele, HierarchicalConfigKey key) {
        CustomExitPointDefinition dto = new CustomExitPointDefinition();
        dto.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
        dto.setApplicationComponentId(0L);
        dto.setAgentType(key.getAgentType());
        dto.setAttachedEntity(key.getAttachedEntity());
        dto.setExitPointIdentifiers(getMethodDataGathererConfigs(ele));
        dto.setInstrumentationPoint(getInstrumentationPoint(ele));
        dto.setType(XMLParseUtility.getTextForTagForElement(ele, TYPE_TAG));
        return dto;
    }
    
    /**
     * Case-insensitive name lookup. The first match in array order wins, and no match throws
     * instead of returning null.
     */
    private BackendDiscoveryConfig getConfigOfName(String name, BackendDiscoveryConfig[] currentBDConfigs)
    {
        for (BackendDiscoveryConfig config : currentBDConfigs)
        {
            if (config.getName().equalsIgnoreCase(name))
            {
                return config;
            }
        }
        throw new IllegalArgumentException("Cannot find the Backend Discover Config with name " + name);
    }

    @Override
    public <T extends AEntity> List<MySQLBatchWrapper> onConfigObjectBatchImport(Element rootElement,
            MySQLBatchImportData batchImportData) throws Exception {
        ApplicationEntity application = this.applicationManager.getApplicationEntity(batchImportData.getApplicationId(), false);
        if ((controllerVersion.get().greaterOrEqualsTo(VERSION_3_4)))
        {

            List<MySQLBatchWrapper> mySQLBatchWrappers = new ArrayList<MySQLBatchWrapper>();
            Map<Element, ApplicationEntity> map = new HashMap<Element, ApplicationEntity>();
            map.put(rootElement, application);
            generateMySqlBatchWrapperFromXmlElements(map, EntityType.APPLICATION, mySQLBatchWrappers, batchImportData);
            return mySQLBatchWrappers;

        } else {
            try {
                // Runs the direct import against the application's DTO; the string builder
                // argument is unused there.
                onConfigObjectImport(rootElement, application.toDTO(), null);
                return null;
            } catch (Exception e) {

                // On any failure, the manager's onBeforeDelete hook is called for this application
                // id before rethrowing. The new exception carries the original stack trace only as
                // text in its message, not as its cause.
                Set<Long> ids = new HashSet<Long>();
                ids.add(application.getId());
                this.bmpcMgr.onBeforeDelete(Application.class, ids);
                throw new Exception("Failed while importing Backend Match Point Configurations. " + Arrays.toString(e.getStackTrace()));
            }


        }

    }


    public <T extends AEntity> void generateMySqlBatchWrapperFromXmlElements(Map<Element, T> elementToEntitytMap,
            EntityType entityType, List<MySQLBatchWrapper> mySQLBatchWrappers, MySQLBatchImportData batchImportData)
                    throws Exception {

        // A null or empty map returns without adding any wrappers.
        if (elementToEntitytMap == null || elementToEntitytMap.size() == 0) {
            return;
        }

        // All elements share one data wrapper, so its maps collect configurations across entities,
        // and a repeated unique key keeps the last value put.
        BackendMatchPointConfigDataWrapper wrapper = new BackendMatchPointConfigDataWrapper();
        for (Element element : elementToEntitytMap.keySet()) {
            createBackendMatchPointConfigsFromElement(element,
                new EntityDefinition(entityType, elementToEntitytMap.get(element).getId().longValue()), 
                wrapper, batchImportData);
        }

        // Loaded once and passed as the parent for the exit point definition entities in step 2,
        // and to the metric definitions in step 2a.
        ApplicationEntity applicationEntity = this.applicationManager.getApplicationEntity(batchImportData.getApplicationId(), true);
        //step#1 : BackendMatchPointConfigEntity batch wrappers
        Collection<BackendMatchPointConfigEntity> backendMatchPointConfigEntities = appBatchMgr.generateEntitiesForBatchImport(
                wrapper.getBackendMatchPointConfigMap().values(), BackendMatchPointConfigEntity.class, Optional.<AEntity> absent());
        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(backendMatchPointConfigEntities, mySQLBatchWrappers);

        // step#2 : CustomExitPointDefinitionEntity batch wrappers
        Collection<CustomExitPointDefinitionEntity> customExitPointDefinitionEntities = appBatchMgr.generateEntitiesForBatchImport(
                wrapper.getCustomExitPointDefMap().values(), CustomExitPointDefinitionEntity.class,
                Optional.<AEntity> of(applicationEntity));

        //step 2a: info point metric definition metrics
        createMetricEntityForInfoPointMetricDefinition(customExitPointDefinitionEntities, applicationEntity);
        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(customExitPointDefinitionEntities, mySQLBatchWrappers);
        
        // The exit point entities are also recorded in the batch import data; postCreate later
        // reads the map stored under CustomExitPointDefinitionEntity.class from that data.
        mySQLBatchUtil.addEntitiesToBatchImportData(customExitPointDefinitionEntities, batchImportData);
        
        // step#3 : BackendDiscoveryConfigEntity batch wrappers
        Collection<BackendDiscoveryConfigEntity> backendDiscoveryConfigEntities = appBatchMgr.generateEntitiesForBatchImport(
                wrapper.getBackendDiscoveryConfigMap().values(), BackendDiscoveryConfigEntity.class, Optional.<AEntity> absent());
        // Like step 1, these entities are built with no parent, unlike the exit point definitions,
        // which get the application.
        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(backendDiscoveryConfigEntities, mySQLBatchWrappers);
    }   

    /**
     * Fills the wrapper rather than writing to the store, and returns the same wrapper instance it
     * was given.
     */
    private  <T extends APersistentObject> BackendMatchPointConfigDataWrapper  createBackendMatchPointConfigsFromElement(Element parentEle, 
            EntityDefinition entityDef, BackendMatchPointConfigDataWrapper wrapper, MySQLBatchImportData batchImportData) throws Exception {

        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, null);

        Collection<Element> configEles = XMLParseUtility.getListofElements(parentEle, "backend-match-point-configurations", "backend-match-point-configuration");
        // Only filled when importing into an existing application at application level; otherwise
        // no configuration is skipped.
        Set<String> existingConfigUniqueKeys = generateUniqueContraintKeysFromExisitngConfigs(entityDef, batchImportData.isImportIntoExistingApplication());

        // Called for application entities before the empty check, so the manager's defaults step
        // runs even when the XML has no configurations.
        if (entityDef.getEntityType() == EntityType.APPLICATION) {
            bmpcMgr.getDefaultConfigurationOfAgentTypeForBatchImport(entityDef, existingConfigUniqueKeys, wrapper);
        }

        if (configEles == null || configEles.size() == 0) {
            return wrapper;
        }

        for (Element configEle : configEles) {
            AgentType agentType = AgentType.valueOf(XMLParseUtility.getTextForTagForElement(configEle, "agent-type"));
            key = new HierarchicalConfigKey(entityDef, agentType);
            // Skips a configuration whose entity and agent type already exist, such as key
            // APPLICATION42APP_AGENT. Its exit point definitions and discovery configurations are
            // skipped with it, and the skip is logged under the file token.
            if(existingConfigUniqueKeys.contains(entityDef.getEntityType().name()+ entityDef.getEntityId() + agentType.name()))
            {
                StringBuffer detailLog= new StringBuffer();
                detailLog.append("\nBackend Match Point Config Already exists for EntityType: <")
                         .append(entityDef.getEntityType().name())
                         .append(">, Entity Id: <")
                         .append(entityDef.getEntityId())
                         .append(">, Agent Type : <")
                         .append(agentType.name())
                         .append(">. Skipping it");
                mySQLBatchUtil.addToBatchImportLog(batchImportData.getFileToken(), detailLog.toString());
                continue;
            }
            BackendMatchPointConfig config = new BackendMatchPointConfig();
            config.setOverride(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, "override")));
            config.setHierarchicalConfigKey(key);
            // Uses the same entity, id and agent key as the skip check, so a later element with
            // the same agent type replaces this one in the map.
            String uniqueConstraintKey = getUniqueConstraintKeyString(config.getAttachedEntity().getEntityType().name(), config.getAttachedEntity().getEntityId(), config.getAgentType().name());
            wrapper.getBackendMatchPointConfigMap().put(uniqueConstraintKey, config);
            generateCustomExistPointDefintionsFromElements(XMLParseUtility.getListofElements(configEle, CUSTOM_EXIT_POINT_DEFINITIONS_TAG, CUSTOM_EXIT_POINT_DEFINITION_TAG), key, wrapper);
            generateBackendDiscoveryConfigsFromElements(configEle, key, wrapper);
        }

        return wrapper;

    }


    /**
     * Returns an empty set unless importing into an existing application and the entity is the
     * application itself; component entities never get keys here.
     */
    private Set<String> generateUniqueContraintKeysFromExisitngConfigs(EntityDefinition entityDefinition, boolean isExistingApplication)
    {
        Set<String> existingConfigUniqueKeys = new HashSet<String>();
        if (!isExistingApplication ||  entityDefinition.getEntityType() != EntityType.APPLICATION) {
            return existingConfigUniqueKeys;
        }
        BackendMatchPointConfig[] existingConfigs =  bmpcMgr.getBackendMatchPointConfigsByEntityDef(entityDefinition);
        for (BackendMatchPointConfig existingConfig : existingConfigs) {
            String uniqueKeyByConstraint = getUniqueConstraintKeyString(existingConfig.getAttachedEntity().getEntityType().name(),existingConfig.getAttachedEntity().getEntityId(), existingConfig.getAgentType().name());
            existingConfigUniqueKeys.add(uniqueKeyByConstraint);
        }
        return existingConfigUniqueKeys;

    }

    /**
     * Concatenates with no separator: APPLICATION, 42 and APP_AGENT give APPLICATION42APP_AGENT.
     * The inline keys for exit point and discovery entries extend this same prefix.
     */
    private String getUniqueConstraintKeyString(String entityName, long entityId, String agentName){
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(entityName).append(entityId).append(agentName);
        return stringBuffer.toString();
    }

    private void generateCustomExistPointDefintionsFromElements( Collection<Element> exitPointDefEles, HierarchicalConfigKey key, BackendMatchPointConfigDataWrapper wrapper) throws Exception{
        for (Element ele : exitPointDefEles) {
            CustomExitPointDefinition customExitPointDefinition = generateCustomExitPointDefinitionFromElement(ele, key);
            // The definition name is appended as is, so names differing only in case stay
            // separate, as in APPLICATION42APP_AGENTMyExit and APPLICATION42APP_AGENTmyexit. A
            // repeated name keeps the last definition.
            String uniqueConstraintKey = key.getAttachedEntity().getEntityType().name() + key.getAttachedEntity().getEntityId() + key.getAgentType().name() + customExitPointDefinition.getName();
            wrapper.getCustomExitPointDefMap().put(uniqueConstraintKey, customExitPointDefinition);

        }
    }
    private void generateBackendDiscoveryConfigsFromElements(Element parentEle, HierarchicalConfigKey key, BackendMatchPointConfigDataWrapper wrapper) throws ServerException {
        Collection<Element> bdcEles = XMLParseUtility.getListofElements(parentEle, BACKEND_DISCOVERY_CONFIGURATIONS_TAG, BACKEND_DISCOVERY_CONFIGURATION_TAG);

        for (Element bdcEle : bdcEles) {
            BackendDiscoveryConfig bdConfig = generateBackendDiscoveryConfigurationFromElement(bdcEle, key);
            StringBuffer uniqueConstraintKey = new StringBuffer();
            uniqueConstraintKey.append(key.getAttachedEntity().getEntityType().name()).append(key.getAttachedEntity().getEntityId())
            .append(key.getAgentType().name())
            .append(bdConfig.getName().toUpperCase());
            wrapper.getBackendDiscoveryConfigMap().put(uniqueConstraintKey.toString(), bdConfig);
        }
    }

    @Override
    public Optional<ConfigurationBatchImportType> checkIfElementExists(Element rootElement) {

        Element parentEle = XMLParseUtility.getFirstDirectChildUnderWithName(rootElement, "backend-match-point-configurations");
        if (parentEle == null) {
            return Optional.<ConfigurationBatchImportType> absent();
        }

        List<Element> configEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(parentEle, "backend-match-point-configuration");

        if(configEles == null || configEles.size() == 0)
        {
            return Optional.<ConfigurationBatchImportType> absent();
        }

        return Optional.<ConfigurationBatchImportType> of(ConfigurationBatchImportType.BACKEND_MATCH_POINT_CONFIGURATIONS);

    }

    @Override
    public <T extends AEntity> void postCreate(MySQLBatchImportData batchImportData) throws Exception {

        ApplicationEntity applicationEntity = this.applicationManager.getApplicationEntity(batchImportData.getApplicationId(), true);
        // Raw cast; every value in this map is then treated as a CustomExitPointDefinitionEntity.
        Map<Long,AEntity> entityMap = (Map) batchImportData.getClassToEntityDataMap().get(CustomExitPointDefinitionEntity.class);

        Collection<InstrumentationPointEntity> entities = new ArrayList<InstrumentationPointEntity>();
        if (entityMap == null || entityMap.size() == 0) {
            return;
        }

        for (AEntity entity : entityMap.values()) {
            // The prefix is the category constant followed by the entity id; for example, id 42
            // appends 42 to CustomExitPointDefinitionEntity.METRIC_CATEGORY_PREFIX.
            String metricsPrefix = CustomExitPointDefinitionEntity.METRIC_CATEGORY_PREFIX
                    + ((CustomExitPointDefinitionEntity)entity).getId();
            InstrumentationPointEntity instrEntity = ((CustomExitPointDefinitionEntity)entity).getInstrumentationPoint();
            this.bmpcMgr.createInstrumentationPointMetrics(instrEntity,applicationEntity, metricsPrefix);
            entities.add(instrEntity);
        }

        // The collected instrumentation points feed one mapping-table wrapper for their
        // defaultMetrics field, which is persisted only when the utility produces one.
        Optional<MySQLBatchWrapper> wrapper = mySQLBatchUtil.generateMySqlWrapperForMappingTableData(entities,
                ReflectionUtility.getFieldByName(InstrumentationPointEntity.class, "defaultMetrics"));
        if(wrapper.isPresent()){
            this.appBatchMgr.persistBatchData(Arrays.asList(wrapper.get()));
        }

    }

    /**
     * Called from step 2a of the batch path. Definitions without an instrumentation point are
     * skipped, and the metric prefix has the same form as in postCreate.
     */
    public void createMetricEntityForInfoPointMetricDefinition(Collection<CustomExitPointDefinitionEntity> customExitPointDefinitionEntities, ApplicationEntity applicationEntity) throws Exception{

    	for (CustomExitPointDefinitionEntity entity : customExitPointDefinitionEntities) {
    		String metricsPrefix = CustomExitPointDefinitionEntity.METRIC_CATEGORY_PREFIX + entity.getId();
    		InstrumentationPointEntity instrEntity = entity.getInstrumentationPoint();

    		if(instrEntity != null){
    			this.bmpcMgr.createInfoPointMetricDefinitionMetric(instrEntity,applicationEntity, metricsPrefix);
    		}
    	}
    }
}
