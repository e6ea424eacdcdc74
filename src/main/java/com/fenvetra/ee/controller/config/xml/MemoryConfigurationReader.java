/*
 * Moves an application component's memory, cache, custom cache and instance tracker settings
 * between stored configuration and XML, both for single-object export and import and for batch
 * import into MySQL. On export, onConfigObjectExport reads each kind of setting from the memory
 * configuration manager and writes it under the component's element through the inherited
 * xmlWriter and POJO helpers. On import, onConfigObjectImport parses the same child elements back
 * into DTOs, updates the component's single memory and cache configuration and creates tracker and
 * custom cache entries. generateMySqlWrappersForAppComponent instead starts from default DTOs for
 * each element and entity pair, overlays values parsed from XML, turns them into entities through
 * the batch import manager and adds MySQL batch wrappers to the caller's list. The parsing helpers
 * serve both import paths, so a change to a tag name or field mapping affects each path and must
 * stay in step with the export methods.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.memory.CacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.CustomCacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.InstanceTrackerConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.MemoryConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.batchimport.batchutil.BatchImportUtil;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMemoryConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.CacheConfigurationEntity;
import com.fenvetra.ee.controller.entity.CustomCacheConfigurationEntity;
import com.fenvetra.ee.controller.entity.InstanceTrackerConfigurationEntity;
import com.fenvetra.ee.controller.entity.MemoryConfigurationEntity;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.ServletContext;

/**
 * This is a contributor for ApplicationComponents.  It exports and imports the memory, cache, custom cache and
 * instance tracker configurations of an application component.
 */
public class MemoryConfigurationReader extends AConfigObjectXMLReader
{

    /**
     * Each tag name is used both by an append method on export and by the matching parse method on
     * import, so renaming a constant changes the format on both sides and older exported files
     * would no longer be read.
     */
    private static final String TRACK_OBJECT_CREATORS_TAG = "track-object-creators";
    private static final String DUMP_OBJECT_CONTENTS_TAG = "dump-object-contents";
    private static final String TRACKING_PERIOD_IN_MINS_TAG = "tracking-period-in-mins";
    private static final String SET_TO_CACHE_METHODS_TAG = "set-to-cache-methods";
    private static final String GET_FROM_CACHE_METHODS_TAG = "get-from-cache-methods";
    private static final String ELEMENT_COUNT_METHOD_TAG = "element-count-method";
    private static final String USE_GET_METHOD_RESPONSE_FOR_HIT_MISS_CALC_TAG = "use-get-method-response-for-hit-miss-calc";
    private static final String CUSTOM_CACHE_CONFIGURATION_TAG = "custom-cache-configuration";
    private static final String CUSTOM_CACHE_CONFIGURATIONS_TAG = "custom-cache-configurations";
    private static final String DISABLE_STANDARD_CACHE_FRAMEWORKS_TAG = "disable-standard-cache-frameworks";
    private static final String DISABLE_CACHE_MONITORING_TAG = "disable-cache-monitoring";
    private static final String CACHE_CONFIGURATION_TAG = "cache-configuration";
    private static final String INSTANCE_TRACKER_CONFIGURATION_TAG = "instance-tracker-configuration";
    private static final String INSTANCE_TRACKER_CONFIGURATIONS_TAG = "instance-tracker-configurations";
    private static final String ENABLE_MEMORY_MONITORING_TAG = "enable-memory-monitoring";
    private static final String ENABLE_CACHE_FRAMEWORK_SIZE_MONITORING_TAG = "enable-cache-framework-size-monitoring";
    private static final String MEMORY_CONFIGURATION_TAG = "memory-configuration";
    private static final String SIZE_POLLING_INTERVAL_TAG = "size-polling-interval";

    /**
     * Taken from the constructor argument and used only by the batch path, to turn generated
     * entities into MySQL batch wrappers.
     */
    private BatchImportUtil mySQLBatchUtil;

    /**
     * Source of the stored settings on export and target of every update and create call on single
     * import; the batch path does not use it.
     */
    private IMemoryConfigurationManagerInternal memoryMgr;
    /**
     * Resolved by a field initializer, which runs after the superclass constructor returns and
     * before the constructor body; only the batch path uses it, to turn DTOs into entities tied to
     * a component entity.
     */
    private IApplicationBatchImportManagerInternal  appBatchMgr = ContextImpl.getInstance().getGlobalBeanInstance(IApplicationBatchImportManagerInternal.class);

    public MemoryConfigurationReader(ServletContext context, XMLWriter xmlWriter, Map<Class<? extends APersistentObject>, Map> registry, ILoggerWrapper logger
                                     , BatchImportUtil batchImportUtil) throws NamingException
    {
        // Context, writer, registry and logger go to the superclass; the batch import utility is
        // kept here for the batch path.
        super(context, xmlWriter, registry, logger);

        this.memoryMgr = ContextImpl.getInstance().getGlobalBeanInstance(IMemoryConfigurationManagerInternal.class);
        mySQLBatchUtil = batchImportUtil;
    }

    @Override
    protected void onConfigObjectExport(Element parentEle, APersistentObject object) throws Exception
    {
        // Runs before any manager call, so the type check comes before anything is read for this
        // object.
        ConfigObjectListenerHelper.assertAConfigObjectType(object, ApplicationComponent.class);

        // The component's id keys every manager lookup in the four append methods.
        long appComponentId = object.getId();

        // The four sections are written as siblings under parentEle in this order; import finds
        // each one by tag name, so this order fixes only the layout of the output.
        appendMemoryConfiguration(parentEle, appComponentId);

        appendInstanceTrackerConfigs(parentEle, appComponentId);

        appendCacheConfiguration(parentEle, appComponentId);

        appendCustomCacheConfigurations(parentEle, appComponentId);

    }

    /**
     * Writes the container element even when the component has no custom caches, so every export
     * has the section. Each entry holds the same fields that
     * generateCustomCacheConfigurationFromElement reads back: name, enabled, hit-miss flag, cache
     * object, element count method and the get and set method lists.
     */
    private void appendCustomCacheConfigurations(Element parentEle, long appComponentId) throws ServerException
    {

        Element configsEle = xmlWriter.createElement(CUSTOM_CACHE_CONFIGURATIONS_TAG, parentEle);
        for (CustomCacheConfiguration config : memoryMgr.getAllCustomCacheConfigurations(appComponentId))
        {
            Element configEle = xmlWriter.createElement(CUSTOM_CACHE_CONFIGURATION_TAG, configsEle);
            xmlWriter.addTextNode(configEle, "name", config.getName());
            // Enabled is stored as an attribute, not a child element, and import reads it with
            // getAttribute; for example Boolean.toString(true) writes "true", which
            // Boolean.parseBoolean reads back as true.
            configEle.setAttribute("enabled", Boolean.toString(config.isEnabled()));
            xmlWriter.addTextNode(configEle, USE_GET_METHOD_RESPONSE_FOR_HIT_MISS_CALC_TAG, config.isUseGetMethodResponseForHitMissCalculation());
            append(configEle, config.getCacheObject());
            appendPOJODefinition(configEle, ELEMENT_COUNT_METHOD_TAG, config.getElementCountMethod());
            appendPOJODefinitions(configEle, GET_FROM_CACHE_METHODS_TAG, config.getGetFromCacheMethods());
            appendPOJODefinitions(configEle, SET_TO_CACHE_METHODS_TAG, config.getSetToCacheMethods());
        }

    }

    /**
     * Writes one element with two flags. The manager result is used without a null check, so
     * export requires a stored cache configuration for the component.
     */
    private void appendCacheConfiguration(Element parentEle, long appComponentId) throws ServerException
    {

        // There can be one and only one cache configuration per ApplicationComponent
        CacheConfiguration config = memoryMgr.getCacheConfiguration(appComponentId);

        Element configEle = xmlWriter.createElement(CACHE_CONFIGURATION_TAG, parentEle);
        xmlWriter.addTextNode(configEle, DISABLE_CACHE_MONITORING_TAG, config.isDisableCacheMonitoring());
        xmlWriter.addTextNode(configEle, DISABLE_STANDARD_CACHE_FRAMEWORKS_TAG, config.isDisableStandardCacheFrameworks());


    }

    /**
     * Like the custom cache section, the container is written even when empty. Each tracker
     * carries name, enabled attribute, POJO class, tracking period and two flags, matching what
     * generateInstanceTrackerConfigurationFromElement reads.
     */
    private void appendInstanceTrackerConfigs(Element parentEle, long appComponentId) throws ServerException
    {

        Element configsEle = xmlWriter.createElement(INSTANCE_TRACKER_CONFIGURATIONS_TAG, parentEle);

        for (InstanceTrackerConfiguration config :  memoryMgr.getAllInstanceTrackerConfigurations(appComponentId))
        {
            Element configEle = xmlWriter.createElement(INSTANCE_TRACKER_CONFIGURATION_TAG, configsEle);
            xmlWriter.addTextNode(configEle, "name", config.getName());
            configEle.setAttribute("enabled", Boolean.toString(config.isEnabled()));
            append(configEle, config.getPojoClass());
            // Written as text and read back with Integer.parseInt, so a period of 30 exports as
            // "30" and imports as 30.
            xmlWriter.addTextNode(configEle, TRACKING_PERIOD_IN_MINS_TAG, config.getTrackingPeriodInMinutes());
            xmlWriter.addTextNode(configEle, DUMP_OBJECT_CONTENTS_TAG, config.isDumpObjectContents());
            xmlWriter.addTextNode(configEle, TRACK_OBJECT_CREATORS_TAG, config.isTrackObjectCreators());

        }


    }

    /**
     * Writes the polling interval and two monitoring flags but no id or version; import takes
     * those from the stored configuration instead.
     */
    private void appendMemoryConfiguration(Element parentEle, long appComponentId) throws ServerException
    {

        // Memory configuration element
        Element memConfigEle = xmlWriter.createElement(MEMORY_CONFIGURATION_TAG, parentEle);
        // Used without a null check, so a memory configuration must already exist for the
        // component.
        MemoryConfiguration memConfig = memoryMgr.getMemoryConfiguration(appComponentId);

        xmlWriter.addTextNode(memConfigEle, SIZE_POLLING_INTERVAL_TAG, memConfig.getMemorySizePollingIntervalInMinutes());
        xmlWriter.addTextNode(memConfigEle, ENABLE_CACHE_FRAMEWORK_SIZE_MONITORING_TAG, memConfig.isEnableCacheFrameworkSizeMonitoring());
        xmlWriter.addTextNode(memConfigEle, ENABLE_MEMORY_MONITORING_TAG, memConfig.isEnableMemoryMonitoring());

    }

    /**
     * Mirrors the export order. Memory and cache settings are updated in place, each only when its
     * element is present, while every tracker and custom cache entry found is passed to a create
     * call. The steps run one after another with no rollback here, so a parse failure in a later
     * section leaves the earlier updates already made.
     */
    @Override
    protected void onConfigObjectImport(Element parentEle, APersistentObject object, StringBuilder stringBuilder) throws Exception
    {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, ApplicationComponent.class);

        long appComponentId = object.getId();

        updateMemoryConfiguration(parentEle, appComponentId);

        // Any error while parsing a tracker entry, such as a non-numeric period, stops the method
        // here, after the memory configuration has already been updated.
        createInstanceTrackerConfigurations(parentEle, appComponentId);

        // A null result means the XML had no cache-configuration element, and the stored cache
        // configuration is then left as it is.
        CacheConfiguration cacheConfig = updateCacheConfiguration(parentEle, appComponentId);
        if (cacheConfig != null)
        {
            // As for the memory configuration, the stored id and version carry over into the update.
            CacheConfiguration existingCacheConfig = memoryMgr.getCacheConfiguration(appComponentId);
            cacheConfig.setId(existingCacheConfig.getId());
            cacheConfig.setVersion(existingCacheConfig.getVersion());
            memoryMgr.updateCacheConfiguration(cacheConfig);
        }

        createCustomCacheConfigurations(parentEle, appComponentId);
    }

    private void createCustomCacheConfigurations(Element parentEle, long appComponentId) throws ServerException
    {
        // Every entry found under the container becomes a new DTO bound to this component.
        Collection<Element> eles = XMLParseUtility.getListofElements(parentEle, CUSTOM_CACHE_CONFIGURATIONS_TAG, CUSTOM_CACHE_CONFIGURATION_TAG);

        for (Element ele : eles)
        {
            CustomCacheConfiguration config = generateCustomCacheConfigurationFromElement(ele, appComponentId);
            // only new CustomCacheConfigurations are created here; existing ones are left untouched.
            memoryMgr.createCustomCacheConfiguration(config);

        }


    }

    /**
     * Shared by single and batch import. No id or version is set, so the DTO describes a new
     * record. Boolean fields come from Boolean.parseBoolean, which ignores case and gives false
     * for anything else: enabled="TRUE" gives true, enabled="yes" gives false, and a missing
     * attribute gives false.
     */
    private CustomCacheConfiguration generateCustomCacheConfigurationFromElement(Element ele, long appComponentId)
    {
        CustomCacheConfiguration config = new CustomCacheConfiguration();
        config.setApplicationComponentId(appComponentId);
        config.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
        config.setEnabled(Boolean.parseBoolean(ele.getAttribute("enabled")));
        // The POJO helpers come from the superclass and read the nested definitions that the
        // export side wrote with append and appendPOJODefinition(s).
        config.setCacheObject(getPOJOObjectConfiguration(ele));
        config.setElementCountMethod(getPOJOMethodDefinition(ele, ELEMENT_COUNT_METHOD_TAG));
        config.setGetFromCacheMethods(getPOJOMethodDefinitions(ele, GET_FROM_CACHE_METHODS_TAG));
        config.setSetToCacheMethods(getPOJOMethodDefinitions(ele, SET_TO_CACHE_METHODS_TAG));
        config.setUseGetMethodResponseForHitMissCalculation(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, USE_GET_METHOD_RESPONSE_FOR_HIT_MISS_CALC_TAG)));

        return config;

    }

    /**
     * Parses only and calls no manager. Returns a new DTO with the two flags and the component id,
     * but no id, version or name, or null when the element is absent. The single-import caller
     * copies id and version from the stored record, and the batch caller restores the default
     * name.
     */
    private CacheConfiguration updateCacheConfiguration(Element parentEle, long appComponentId)
    {
        // Only a direct child of parentEle counts, so a cache-configuration element nested deeper
        // is not picked up.
        Element configEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, CACHE_CONFIGURATION_TAG);
        if (configEle == null)
        {
            return null;
        }

        CacheConfiguration config = new CacheConfiguration();
        config.setApplicationComponentId(appComponentId);
        config.setDisableCacheMonitoring(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, DISABLE_CACHE_MONITORING_TAG)));
        config.setDisableStandardCacheFrameworks(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, DISABLE_STANDARD_CACHE_FRAMEWORKS_TAG)));
        return config;

    }

    /**
     * Each entry is handed to createInstanceTrackerConfiguration, so importing the same file twice
     * passes every entry to create a second time.
     */
    private void createInstanceTrackerConfigurations(Element parentEle, long appComponentId) throws Exception
    {
        Collection<Element> eles = XMLParseUtility.getListofElements(parentEle, INSTANCE_TRACKER_CONFIGURATIONS_TAG, INSTANCE_TRACKER_CONFIGURATION_TAG);

        for (Element ele : eles)
        {
            InstanceTrackerConfiguration config = generateInstanceTrackerConfigurationFromElement(ele, appComponentId);
            // only new InstanceTrackerConfigurations are created here; existing ones are left untouched.
            memoryMgr.createInstanceTrackerConfiguration(config);
        }


    }

    /**
     * Builds one tracker DTO bound to the given component id; like the custom cache parser it sets
     * no id or version, and boolean fields follow Boolean.parseBoolean.
     */
    private InstanceTrackerConfiguration generateInstanceTrackerConfigurationFromElement(Element ele, long appComponentId)
    {
        InstanceTrackerConfiguration config  = new InstanceTrackerConfiguration();
        config.setApplicationComponentId(appComponentId);
        config.setName(XMLParseUtility.getTextForTagForElement(ele, "name"));
        config.setEnabled(Boolean.parseBoolean(ele.getAttribute("enabled")));
        config.setDumpObjectContents(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, DUMP_OBJECT_CONTENTS_TAG)));
        config.setPojoClass(getPOJOObjectConfiguration(ele));
        // Integer.parseInt turns "15" into 15, while text such as "15m" throws
        // NumberFormatException. That aborts this entry and every entry after it in the calling
        // loop.
        config.setTrackingPeriodInMinutes(Integer.parseInt(XMLParseUtility.getTextForTagForElement(ele, TRACKING_PERIOD_IN_MINS_TAG)));
        config.setTrackObjectCreators(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(ele, TRACK_OBJECT_CREATORS_TAG)));

        return config;
    }

    /**
     * Does nothing when the element is absent, so the stored memory configuration stays unchanged.
     * Otherwise the stored record is read first, because its id and version are needed for the
     * update.
     */
    private void updateMemoryConfiguration(Element parentEle, long appComponentId) throws ServerException
    {

        Element configEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, MEMORY_CONFIGURATION_TAG);
        if (configEle == null)
        {
            return;
        }

        // There is only one and only one Memory Config for an Application Component
        MemoryConfiguration existingConfig = memoryMgr.getMemoryConfiguration(appComponentId);
        MemoryConfiguration config = updateMemoryConfigFromElement(configEle, existingConfig, appComponentId);

        memoryMgr.updateMemoryConfiguration(config);

    }

    /**
     * Can reuse it for single import as well as 'batchImport'.
     */
    private MemoryConfiguration updateMemoryConfigFromElement(Element configEle, MemoryConfiguration existingConfig, long appComponentId)
    {

        // A fresh object is built instead of editing existingConfig, so any field not copied
        // below, such as the name, is not carried over; the batch caller restores the name itself.
        MemoryConfiguration config  = new MemoryConfiguration();
        // Keep the existing id so that the update targets the existing configuration.
        config.setId(existingConfig.getId());


        // Carry over the existing version.

        config.setVersion(existingConfig.getVersion());

        // make sure application id is set uniformly on all entities
        config.setApplicationComponentId(appComponentId);

        // Missing or non-"true" flag text parses as false, so an element that omits a flag turns
        // that monitoring option off rather than keeping the old value.
        config.setEnableCacheFrameworkSizeMonitoring(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, ENABLE_CACHE_FRAMEWORK_SIZE_MONITORING_TAG)));
        config.setEnableMemoryMonitoring(Boolean.parseBoolean(XMLParseUtility.getTextForTagForElement(configEle, ENABLE_MEMORY_MONITORING_TAG)));
        // Integer.parseInt gives 5 for "5" and throws NumberFormatException for text that is not a
        // decimal integer, so no update is sent in that case.
        config.setMemorySizePollingIntervalInMinutes(Integer.parseInt(XMLParseUtility.getTextForTagForElement(configEle, SIZE_POLLING_INTERVAL_TAG)));

        return config;
        

    }

    /**
     * Batch entry point. It makes four passes over the same map, one per kind of setting, and each
     * pass processes every component before making a single wrapper call, so the wrappers are
     * produced kind by kind in this order. The batchImportData argument is passed through to each
     * pass.
     */
    public void generateMySqlWrappersForAppComponent(Map<Element, ApplicationComponentEntity> elementEntityMap, List<MySQLBatchWrapper> mySQLBatchWrappers, MySQLBatchImportData batchImportData) throws Exception
    {
        generateMySqlWrapperForMemoryConfiguration(elementEntityMap, mySQLBatchWrappers, batchImportData);
        generateMySqlWrapperForCacheConfigEntities(elementEntityMap, mySQLBatchWrappers, batchImportData);
        generateMySqlWrapperForInstanceTrackerConfigEntities(elementEntityMap, mySQLBatchWrappers, batchImportData);
        generateMySqlWrapperForCustomCacheConfigEntities(elementEntityMap, mySQLBatchWrappers, batchImportData);
    }

    /**
     * Every component in the map gets exactly one memory configuration entity: defaults when the
     * XML has no memory-configuration element, and parsed values otherwise.
     */
    private <T extends AEntity> void generateMySqlWrapperForMemoryConfiguration(Map<Element, ApplicationComponentEntity> elementEntityMap, List<MySQLBatchWrapper> mySQLBatchWrappers, MySQLBatchImportData batchImportData) throws Exception
    {
        Collection<MemoryConfigurationEntity> allMemoryConfigurationEntites = new ArrayList<MemoryConfigurationEntity>();

        for (Element parentEle : elementEntityMap.keySet())
        {
            ApplicationComponentEntity compEntity = elementEntityMap.get(parentEle);

            // Starting from defaults means a component whose XML omits the element still receives
            // a memory configuration in the batch.
            MemoryConfiguration config = MemoryConfiguration.getDefaultConfiguration();
            // Need to set this manually here. The "getDefaultConfiguration()" generates a blank AE
            config.setApplicationComponentId(compEntity.getId());

            // Saved because updateMemoryConfigFromElement returns a new object without the name;
            // it is put back right after the call.
            String configName = config.getName();
            Element configEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, MEMORY_CONFIGURATION_TAG);
            if (configEle != null)
            {
                // The default DTO stands in as existingConfig, so its id and version are what
                // carry into the parsed result.
                config = updateMemoryConfigFromElement (configEle, config, compEntity.getId());
                config.setName(configName);
            }

            // A one-element list, tied to this component through the Optional; the entities are
            // collected and converted to wrappers once, after the loop.
            Collection<MemoryConfigurationEntity> memEntitiesForComp = appBatchMgr.generateEntitiesForBatchImport(Arrays.asList(config), MemoryConfigurationEntity.class, Optional.of(compEntity));
            allMemoryConfigurationEntites.addAll(memEntitiesForComp);
        }

        // One call for all components, with entities in the map's key iteration order.
        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(allMemoryConfigurationEntites, mySQLBatchWrappers);

    }

    /**
     * Follows the memory pass, with one difference: updateCacheConfiguration looks the element up
     * again from parentEle and returns a DTO built from scratch. Here the lookup only decides
     * whether to replace the defaults, and only the name is restored afterwards, not the default
     * id or version.
     */
    private <T extends AEntity> void generateMySqlWrapperForCacheConfigEntities(Map<Element, ApplicationComponentEntity> elementEntityMap, List<MySQLBatchWrapper> mySQLBatchWrappers, MySQLBatchImportData batchImportData) throws Exception
    {
        Collection<CacheConfigurationEntity> allCacheConfigurationEntities = new ArrayList<CacheConfigurationEntity>();

        for (Element parentEle : elementEntityMap.keySet())
        {
            ApplicationComponentEntity componentEntity = elementEntityMap.get(parentEle);

            CacheConfiguration config = CacheConfiguration.getDefaultConfiguration();
            // Need to set this manually here. The "getDefaultConfiguration()" generates a blank AE
            config.setApplicationComponentId(componentEntity.getId());
            String configName = config.getName();

            Element configEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, CACHE_CONFIGURATION_TAG);
            if (configEle != null)
            {
                config = updateCacheConfiguration(parentEle, componentEntity.getId());
                config.setName(configName);
            }

            Collection<CacheConfigurationEntity> cacheConfigForComp = appBatchMgr.generateEntitiesForBatchImport(Arrays.asList(config), CacheConfigurationEntity.class, Optional.of(componentEntity));
            allCacheConfigurationEntities.addAll(cacheConfigForComp);

        }

        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(allCacheConfigurationEntities, mySQLBatchWrappers);

    }

    private <T extends AEntity> void generateMySqlWrapperForInstanceTrackerConfigEntities(Map<Element, ApplicationComponentEntity> elementEntityMap, List<MySQLBatchWrapper> mySQLBatchWrappers, MySQLBatchImportData batchImportData) throws Exception
    {
        // A buffer reused across components. It is cleared after each component so that each
        // generateEntitiesForBatchImport call sees only that component's trackers; without the
        // clear, later components would submit earlier components' trackers again under the wrong
        // component entity.
        Collection<InstanceTrackerConfiguration> trackerConfigurations = new ArrayList<InstanceTrackerConfiguration>();
        Collection<InstanceTrackerConfigurationEntity> allInstanceTrackerConfigurationEntities = new ArrayList<InstanceTrackerConfigurationEntity>();

        for (Element parentEle : elementEntityMap.keySet())
        {
            ApplicationComponentEntity componentEntity = elementEntityMap.get(parentEle);

            Collection<Element> eles = XMLParseUtility.getListofElements(parentEle, INSTANCE_TRACKER_CONFIGURATIONS_TAG, INSTANCE_TRACKER_CONFIGURATION_TAG);

            for (Element ele : eles)
            {
                InstanceTrackerConfiguration config = generateInstanceTrackerConfigurationFromElement(ele, componentEntity.getId());
                trackerConfigurations.add(config);
            }
            // Called for every component, including one with no tracker entries, in which case the
            // list passed is empty.
            Collection<InstanceTrackerConfigurationEntity> configurationEntities = appBatchMgr.generateEntitiesForBatchImport(trackerConfigurations, InstanceTrackerConfigurationEntity.class, Optional.of(componentEntity));
            allInstanceTrackerConfigurationEntities.addAll(configurationEntities);

            // Must come after the entities are generated and added, and before the next
            // component's entries are parsed.
            trackerConfigurations.clear();
        }

        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(allInstanceTrackerConfigurationEntities, mySQLBatchWrappers);

    }


    /**
     * Works the same way as the tracker pass, using a reused buffer per component and one wrapper
     * call at the end; a component with no custom cache entries adds no DTOs to the list it
     * passes.
     */
    private <T extends AEntity> void generateMySqlWrapperForCustomCacheConfigEntities(Map<Element, ApplicationComponentEntity> elementEntityMap, List<MySQLBatchWrapper> mySQLBatchWrappers, MySQLBatchImportData batchImportData) throws Exception
    {
        Collection<CustomCacheConfiguration> customCacheConfigurations = new ArrayList<CustomCacheConfiguration>();
        Collection<CustomCacheConfigurationEntity> allCustomCacheConfigurationEntities = new ArrayList<CustomCacheConfigurationEntity>();

        for (Element parentEle : elementEntityMap.keySet())
        {
            ApplicationComponentEntity componentEntity = elementEntityMap.get(parentEle);

            Collection<Element> eles = XMLParseUtility.getListofElements(parentEle, CUSTOM_CACHE_CONFIGURATIONS_TAG, CUSTOM_CACHE_CONFIGURATION_TAG);
            for (Element ele : eles)
            {
                // The same parser as single import, bound to the batch entity's id instead of a
                // stored component id.
                CustomCacheConfiguration config = generateCustomCacheConfigurationFromElement(ele, componentEntity.getId());
                customCacheConfigurations.add(config);

            }
            Collection<CustomCacheConfigurationEntity> configurationEntitiesForComp = appBatchMgr.generateEntitiesForBatchImport(customCacheConfigurations, CustomCacheConfigurationEntity.class, Optional.of(componentEntity));
            allCustomCacheConfigurationEntities.addAll(configurationEntitiesForComp);

            // Clears the buffer so that the next component's generateEntitiesForBatchImport call
            // does not include this component's custom caches.
            customCacheConfigurations.clear();

        }

        // Converts the custom cache entities of all components in one call, the last of the four
        // kinds in the wrapper list.
        mySQLBatchUtil.createMySqlBatchWrappersFromEntities(allCustomCacheConfigurationEntities, mySQLBatchWrappers);

    }


}
