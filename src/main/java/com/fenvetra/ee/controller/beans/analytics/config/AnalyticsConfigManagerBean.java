/*
 * Keeps analytics configuration attached to applications, tiers and nodes, and serves it to agents
 * from a per-node cache that is loaded lazily and refreshed per application. An agent request for
 * a node goes through the cache, where a miss resolves that node's configuration entity through
 * the inherited hierarchical lookup. The result is then turned into an AnalyticsConfig that groups
 * log appender patterns by logging framework. refreshCache first preloads every stored config row
 * for an application's app, tiers and nodes into the inherited global config cache, reloads or
 * refreshes each node entry, and then clears that cache. Create, update, copy, override and delete
 * requests go to the superclass persistor methods. Deleting nodes invalidates their cache entries
 * only after the transaction commits.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.LogFrameworks;
import com.fenvetra.ee.controller.api.dto.ALogAppenderConfig;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AnalyticsConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.AppenderConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.ILogAppenderConfig;
import com.fenvetra.ee.controller.api.dto.Log4jAppenderConfig;
import com.fenvetra.ee.controller.api.dto.LogAnalyticsConfig;
import com.fenvetra.ee.controller.api.dto.LogbackAppenderConfig;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsHierarchicalConfigManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.model.AHierarchicalConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.GlobalConfig;
import com.fenvetra.ee.controller.beans.model.HierarchicalConfig;
import com.fenvetra.ee.controller.beans.model.Hierarchy;
import com.fenvetra.ee.controller.entity.AGlobalHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.AnalyticsHierarchicalConfigEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless EJB that manages configuration at three levels (application, tier, node), stored as
 * AnalyticsHierarchicalConfigEntity rows with no sub configs; pooled instances share no state
 * except the static cache.
 */
@Hierarchy({ EntityType.APPLICATION, EntityType.APPLICATION_COMPONENT, EntityType.APPLICATION_COMPONENT_NODE })
@HierarchicalConfig(globalConfig = @GlobalConfig(entity=AnalyticsHierarchicalConfigEntity.class, dto=AnalyticsHierarchicalConfiguration.class), subConfig = {})
@Stateless
@Local({ IAnalyticsConfigManagerInternal.class, IAnalyticsHierarchicalConfigManager.class })
@PermitAll
@Interceptors({ GuiceInterceptor.class })
public class AnalyticsConfigManagerBean extends AHierarchicalConfigObjectPersistorBean implements
        IAnalyticsConfigManagerInternal, IAnalyticsHierarchicalConfigManager
{
    private static final Logger log = LoggerFactory.getLogger(AnalyticsConfigManagerBean.class);

    // Entries not read or written for this many minutes are evicted, so the next lookup for that
    // node reloads it from the database.
    private static final int CACHE_EXPIRATION_PERIOD_IN_MIN = 5;
    // Static so every pooled bean instance shares one cache keyed by node id; volatile so the
    // double-checked creation in postConstruct publishes a fully built cache to other threads.
    private static volatile LoadingCache<Long, TimestampedObject<AnalyticsHierarchicalConfiguration>> analyticsConfigCache;

    // Runs the superclass setup, then builds the shared cache once, under a class lock, for the
    // first instance that finds it null; later instances reuse the existing cache.
    @Override
    public void postConstruct()
    {
        super.postConstruct();
        
        if (analyticsConfigCache == null) {
            synchronized (AnalyticsConfigManagerBean.class) {
                if (analyticsConfigCache == null) {
                    analyticsConfigCache = CacheBuilder.newBuilder().expireAfterAccess(CACHE_EXPIRATION_PERIOD_IN_MIN,
                            TimeUnit.MINUTES)
                            .build(new CacheLoader<Long, TimestampedObject<AnalyticsHierarchicalConfiguration>>() {
                                @Override
                                public TimestampedObject<AnalyticsHierarchicalConfiguration> load(Long nodeId) throws Exception {
                                    // loadAnalyticsConfigForNode catches its own errors and always
                                    // returns a holder, possibly empty, so a failed load is cached
                                    // like any other entry until it expires or is refreshed.
                                    return loadAnalyticsConfigForNode(nodeId);

                                }
                            });
                }
            }
        }
    }

    /**
     * 1. Prepare a map of EntityType and Set of EntityIds. Corresponding to each entity type we'll have affected
     * nodes,tiers and the app id. e.g. Lets say a node 1 & 2 belongs to app 22,tier 11 for which an analytics config is being updated,
     * so we'll have:
     * {APPLICATION -> {22},APPLICATION_COMPONENT-> {11}, APPLICATION_COMPONENT_NODE-> {1,2}}
     * <br>
     * 2. Prepare a map of HierarchicalConfigKeys that we want to pre-load into the global config cache,
     *       using a native query per entity type for the configs present in the DB.
     * <br>
     * 3. Keys without a stored config are mapped to null.
     * <br>
     * 4. Call initGlobalConfigCache for preloading config keys & finally refresh configuration.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refreshCache(long appId) {
        // Every failure, including failures from the query, preload or refresh steps, is logged
        // and swallowed, so callers never see an exception from a refresh.
        try {
            // Make sure to fetch data from DB again.
            getEntityManager().clear();

            // 1. Prepare entities to refresh.
            Set<Long> nodeIds = appCompMgr.getAllApplicationComponentNodeIds(appId);
            // The map holds one entry per hierarchy level, e.g. nodes {1,2}, tiers {11} and app
            // {22}, which getPreloadedKeys expands into one key per entity and agent type.
            Map<EntityType,Set<Long>> entitiesToRefresh = new HashMap<>();
            Set<Long> tiersToRefresh = metadataCache.getTierIdsByAppId(appId);
            entitiesToRefresh.put(EntityType.APPLICATION_COMPONENT_NODE,nodeIds);
            entitiesToRefresh.put(EntityType.APPLICATION_COMPONENT,tiersToRefresh);
            entitiesToRefresh.put(EntityType.APPLICATION, Collections.singleton(appId));

            // 2. Load pre-loaded keys with entities that are present in the DB
            Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> preloadedKeys =
                    getPreloadedKeys(entitiesToRefresh);

            // initGlobalConfigCache runs before the refresh loop so the node lookups in it run
            // while the preloaded keys are in place; the finally block clears them even when a
            // node refresh throws.
            try {

                // 3. Pre-load keys into global config cache
                initGlobalConfigCache(preloadedKeys);

                // 4. Refresh configs
                for (long nodeId : nodeIds) {
                    // An entry already cached is updated in place instead of being invalidated, so
                    // the node keeps a cache entry throughout the refresh.
                    TimestampedObject<AnalyticsHierarchicalConfiguration> existingValue =
                            analyticsConfigCache.getIfPresent(nodeId);
                    if (existingValue == null) {
                        // On a miss, get runs the cache loader and stores the fresh holder; the
                        // return value is not needed here.
                        analyticsConfigCache.get(nodeId); // the cache loader loads a fresh config.
                    }  else {
                        // Refresh the cached entry in place.
                        refreshAnalyticsConfigForNode(nodeId, existingValue);
                    }
                }
            } finally {
                clearGlobalConfigCache();
            }

        }catch(Exception e) {
            log.error(" Error occurred while refreshing analytics config cache", e);
        }
    }

    /**
     * Native query per entity type for the analytics configs stored for the given entity ids;
     * keys of entities without a stored config are mapped to null.
     */
    private Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> getPreloadedKeys
                (Map<EntityType, Set<Long>> entitiesToRefresh) {
        // Relies on the caller having cleared the entity manager, so the native query returns rows
        // as now stored instead of earlier managed instances.
        EntityManager entityManager = getEntityManager();
        Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> preloadedKeys = new HashMap<>();

        for (EntityType entityType : entitiesToRefresh.keySet()) {
            Set<Long> entityIds = entitiesToRefresh.get(entityType);
            // Skipping empty id sets avoids running a query with an empty IN list.
            if (entityIds.isEmpty()) {
                continue;
            }

            // The left joins with the mapping and pattern tables keep a config with no log guid
            // mapping rows in the result, so its key is not given the null mapping below.
            for (AnalyticsHierarchicalConfigEntity e : (List<AnalyticsHierarchicalConfigEntity>) entityManager
                    .createNativeQuery("SELECT * FROM analytics_hierarchical_config ahc LEFT JOIN analytics_log_guid_mapping algm ON ahc.id = algm.analytics_config_id " +
                            "LEFT JOIN log_guid_pattern_config lgpc ON lgpc.id = algm.log_guid_config_id WHERE ahc.entity_type = :entityType " +
                            "AND ahc.entity_id IN (:entityIds) AND ahc.agent_type IN (:agentTypes)",
                            AnalyticsHierarchicalConfigEntity.class)
                    .setParameter("entityType", entityType.name()).setParameter("entityIds", entityIds)
                    .setParameter("agentTypes", AgentTypeUtils.getAgentTypeNames(AgentType.getAgentTypes())).getResultList()) {
                // A config with several mapping rows comes back once per row, but all copies
                // produce the same key, so the map keeps one entry for it.
                preloadedKeys.put(e.getHierarchicalConfigKey().toDTO(),e);
            }

            // Map the remaining keys to null.
            for (Long entityId : entityIds) {
                // Example: tier 11 with a stored row only for APP_AGENT keeps that entity, and
                // every other agent type from getAgentTypes gets a null entry for tier 11; this
                // depends on a freshly built key being equal to the one from toDTO.
                for (AgentType agentType : AgentType.getAgentTypes()) {
                    HierarchicalConfigKey key =
                            new HierarchicalConfigKey(new EntityDefinition(entityType, entityId), agentType);

                    if (!preloadedKeys.containsKey(key)) {
                        preloadedKeys.put(key,null);
                    }
                }
            }
        }
        return preloadedKeys;
    }

    // Updates the holder already in the cache while holding its lock; when no entity is found for
    // the node the previous value is kept, and failures are logged, not thrown, with the lock
    // always released in finally.
    private void refreshAnalyticsConfigForNode(long nodeId, TimestampedObject<AnalyticsHierarchicalConfiguration> existingValue) throws ServerException {
        existingValue.lock();
        try {
            AnalyticsHierarchicalConfigEntity configEntity =
                    getAnalyticsHierarchicalConfigurationEntityForNode(nodeId);
            if (configEntity != null) {
                AnalyticsHierarchicalConfiguration config = configEntity.toDTO();
                existingValue.setObject(config, configEntity.getConfigChangeTimestamp());
            }
        }catch(Exception e) {
            log.warn("Error while refreshing analytics config cache.", e);
        } finally {
            existingValue.unlock();
        }
    }

    // Used only by the cache loader; builds a new holder and fills it only when an entity is
    // found, so a node with no resolvable config is cached with an empty holder.
    private TimestampedObject<AnalyticsHierarchicalConfiguration> loadAnalyticsConfigForNode(long nodeId) {
        TimestampedObject<AnalyticsHierarchicalConfiguration> value = new TimestampedObject<>();
        try {
            AnalyticsHierarchicalConfigEntity configEntity =
                    getAnalyticsHierarchicalConfigurationEntityForNode(nodeId);
            if(configEntity != null) {
                AnalyticsHierarchicalConfiguration config = configEntity.toDTO();
                value.setObject(config, configEntity.getConfigChangeTimestamp());
            }
        }catch(Exception e) {
            log.warn("Error while loading analytics config cache.", e);
        }
        return value;
    }

    // Returns null when the node id does not resolve to a hierarchical key; otherwise looks up
    // with ancestors enabled so a node without its own config can inherit one from a higher level.
    private AnalyticsHierarchicalConfigEntity getAnalyticsHierarchicalConfigurationEntityForNode(long nodeId) 
            throws ServerException {
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentNodeIdInternal(nodeId);
        if (key == null) {
            return null;
        }
        return getAnalyticsHierarchicalConfigurationEntity(key, true);
    }

    private AnalyticsHierarchicalConfigEntity getAnalyticsHierarchicalConfigurationEntity(HierarchicalConfigKey key,
    		boolean checkAncestors) throws ServerException
    {	    	
        // Takes the first entity listed under the AnalyticsHierarchicalConfiguration class, or
        // null when that list is empty.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors, null, true);
       
        Map<Class, List<AHierarchicalConfigEntity>> entityMap = safeGetGlobalAndSubConfigurationEntitiesAt(key, filter, true);

        List<AHierarchicalConfigEntity> list = entityMap.get(AnalyticsHierarchicalConfiguration.class);
        if (list.isEmpty()) {
            return null;
        }
        return ((AnalyticsHierarchicalConfigEntity)list.get(0));
    }

    // Application creation hook: rejects any object that is not an Application, then stores a
    // default configuration at application level for APP_AGENT only.
    @Override
    public void onCreate(APersistentObject object) throws ServerException {
        ConfigObjectListenerHelper.assertType(object.getClass(), new Class[] { Application.class });

        createDefaultConfigurationForApp(object.getId(), AgentType.APP_AGENT);
    }

    private void createDefaultConfigurationForApp(long appId, AgentType agentType) throws ServerException {
        EntityDefinition attachedEntity = new EntityDefinition(EntityType.APPLICATION, appId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(attachedEntity, agentType);

        // The default configuration is given the application key and marked as an override before
        // it is persisted through the superclass.
        AnalyticsHierarchicalConfiguration globalConfig = AnalyticsHierarchicalConfiguration.getDefaultConfiguration();
        globalConfig.setHierarchicalConfigKey(key);
        globalConfig.setOverride(true);
        super.createGlobalHierarchicalConfig(globalConfig, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public AnalyticsHierarchicalConfiguration updateAnalyticsHierarchicalConfiguration
            (AnalyticsHierarchicalConfiguration config) throws ServerException
    {
        return (updateGlobalHierarchicalConfig(config, false));
    }

    // Looks up the exact key without ancestors, so an entity that only inherits its config returns
    // false and nothing is written; otherwise the whole appender array is replaced, not merged,
    // and saved.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public boolean updateLogAppenderPatterns(HierarchicalConfigKey key, AppenderConfiguration[] updatedConfigs)
            throws ServerException {
        AnalyticsHierarchicalConfiguration existingConfig = getAnalyticsHierarchicalConfiguration(key, false);
        if (existingConfig == null) {
            return false;
        }
        existingConfig.setLogAppenderConfigurations(updatedConfigs);
        updateAnalyticsHierarchicalConfiguration(existingConfig);
        return true;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void copyAnalyticsHierarchicalConfiguration(HierarchicalConfigKey src, HierarchicalConfigKey dest)
            throws ServerException
    {
        copyGlobalConfiguration(src, dest, false);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void overrideChildrenAnalyticsHierarchicalConfiguration(HierarchicalConfigKey parentKey)
            throws ServerException
    {
        overrideChildrenConfigurations(parentKey);
    }

    // validateNotRoot runs first; the delete then targets only the key's one entity id and one
    // agent type.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void deleteAnalyticsHierarchicalConfigurationByKey(HierarchicalConfigKey key) throws ServerException {
        validateNotRoot(key);
        deleteGlobalHierarchicalConfig(key.getAttachedEntity().getEntityType(),
                Collections.singleton(key.getAgentType()), Collections.singleton(key.getAttachedEntity().getEntityId()));
    }

    // Returns the global configurations under the given application; the array cast succeeds only
    // when the superclass returns an array whose runtime type is
    // AnalyticsHierarchicalConfiguration[].
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public AnalyticsHierarchicalConfiguration[] getAllSummaryAnalyticsHierarchicalConfigurationsUnderApplication
            (long applicationId) throws ServerException
    {
        EntityDefinition def =
                new EntityDefinition(EntityType.APPLICATION,applicationId);
        return (AnalyticsHierarchicalConfiguration[]) super.getAllGlobalConfigurations(def);
    }

    // SUPPORTS joins a caller's transaction when one exists and otherwise runs without one; when
    // several configurations come back only the first is returned, and null when none do.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @PermitAll
    public AnalyticsHierarchicalConfiguration getAnalyticsHierarchicalConfiguration(HierarchicalConfigKey hierarchicalConfigKey,
    		boolean checkAncestors) throws ServerException
    {
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors, null, true);
    	
        APersistentObject[] analyticsConfigArray = safeGetGlobalAndSubConfigurationsAt(hierarchicalConfigKey, filter, AnalyticsHierarchicalConfiguration.class);
    
        if (analyticsConfigArray.length == 0) {
            return null;
        }

        AnalyticsHierarchicalConfiguration config =
                (AnalyticsHierarchicalConfiguration)analyticsConfigArray[0];
        return config;
    }

    // Returns null both when the agent is current and when anything fails; agentType is used only
    // in the error log message.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public AnalyticsConfig getAnalyticsConfigurationForAgent(AgentType agentType, long nodeId, long agentTimestamp) {
        AnalyticsConfig config = null;

        try {
            TimestampedObject<AnalyticsHierarchicalConfiguration> timeStampedObj = analyticsConfigCache.get(nodeId);
            if (timeStampedObj == null) {
                return null;
            }

            // This timestamp is the entity's config change timestamp stored in the holder.
            // Example: cached 1000 and agent 1000 returns null, while agent 900 gets a newly built
            // config.
            long timestamp = timeStampedObj.getLastModifiedTimestamp();
            if (timestamp <= agentTimestamp) {
                // the client has up-to-date config
                return null;
            }

            // The client needs to update it's configuration, produce a fresh config
            config = buildAnalyticsConfig(timeStampedObj.getObject());

        }
        catch(Exception e) {
            log.error("Error occurred while extracting analytics configuration for agentType [{}] and nodeId [{}] with timestamp [{}]",
                    agentType, nodeId, agentTimestamp, e);
        }

        return config;
    }

    // A null configuration is replaced by the default, so an agent that is behind always receives
    // an AnalyticsConfig with a log analytics section; the timestamp sent comes from the
    // configuration itself, not from the cache holder.
    private AnalyticsConfig buildAnalyticsConfig(AnalyticsHierarchicalConfiguration hierarchicalConfiguration) {
        AnalyticsConfig config = new AnalyticsConfig();

        if (hierarchicalConfiguration == null) {
        	log.debug("Passed analytics hierarchical configuration is null means the cache doesn't contain the default config. Replacing it with default configuration ");
        	hierarchicalConfiguration = AnalyticsHierarchicalConfiguration.getDefaultConfiguration();
        }
        
        //Populate analytics config timestamp in all cases
        config.setAnalyticsConfigTimestamp(hierarchicalConfiguration.getTimestamp());
        //Populate log appender configs
        setLogAppenderConfigs(config, hierarchicalConfiguration.getLogAppenderConfigurations());
               
        return config;
    }

    private void setLogAppenderConfigs(AnalyticsConfig analyticsConfig, AppenderConfiguration[] appenderConfigs) {
        LogAnalyticsConfig logAnalyticsConfig = new LogAnalyticsConfig();
        ILogAppenderConfig[] logAppenderConfigs = convertToLogAppenderConfigs(appenderConfigs);
        logAnalyticsConfig.setLogAppenderConfigs(logAppenderConfigs);
        analyticsConfig.setLogAnalyticsConfig(logAnalyticsConfig);
    }

    // A null input yields an empty array. Output order follows HashMap iteration over framework
    // names, not input order.
    private ILogAppenderConfig[] convertToLogAppenderConfigs(AppenderConfiguration[] appenderConfigs) {
        if (appenderConfigs == null) {
            return new ILogAppenderConfig[0];
        }
        List<ILogAppenderConfig> logAppenderConfigs = new ArrayList<>();
        Map<String, List<AppenderConfiguration>> frameworkConfigMap = buildFrameworkConfigsMap(appenderConfigs);
        for (String frameworkName : frameworkConfigMap.keySet()) {
            List<AppenderConfiguration> configList = frameworkConfigMap.get(frameworkName);
            ALogAppenderConfig logAppenderConfig = null;
            try {
                // The name is upper-cased before matching, so "log4j" selects LOG4J; a name with
                // no enum constant throws IllegalArgumentException, and that framework's patterns
                // are logged and dropped.
                switch (LogFrameworks.valueOf(frameworkName.toUpperCase())) {
                    case LOG4J:
                        logAppenderConfig = new Log4jAppenderConfig();
                        break;
                    case LOGBACK:
                        logAppenderConfig = new LogbackAppenderConfig();
                        break;
                    default:
                }

                logAppenderConfig.setAppenderPatterns(convertToNameValuePairs(configList));
                logAppenderConfigs.add(logAppenderConfig);
            }catch(IllegalArgumentException e) {
                log.error("Framework [{}] is not supported for the log guid injection feature, ignoring the config related to it.",frameworkName);
            }
        }
        return logAppenderConfigs.toArray(new ILogAppenderConfig[logAppenderConfigs.size()]);
    }

    // Groups configs by exact framework name and keeps input order within each group. Example:
    // [log4j A, logback B, log4j C] gives {log4j: [A, C], logback: [B]}; "log4j" and "LOG4J" form
    // separate groups, and each becomes its own Log4jAppenderConfig.
    private Map<String, List<AppenderConfiguration>> buildFrameworkConfigsMap(AppenderConfiguration[] appenderConfigs) {
        Map<String, List<AppenderConfiguration>> frameworkConfigMap = new HashMap<>();

        for (AppenderConfiguration appenderConfig : appenderConfigs) {
            String framework = appenderConfig.getFrameworkName();
            List<AppenderConfiguration> frameworkConfigs = frameworkConfigMap.get(framework);
            if (frameworkConfigs == null) {
                frameworkConfigs = new ArrayList<>();
                frameworkConfigMap.put(framework, frameworkConfigs);
            }
            frameworkConfigs.add(appenderConfig);
            frameworkConfigMap.put(framework, frameworkConfigs);
        }

        return frameworkConfigMap;
    }

    // Each appender becomes one pair with its appender name as the name and its pattern as the
    // value; a null list yields an empty array.
    private NameValuePair[] convertToNameValuePairs(List<AppenderConfiguration> configList) {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        if (configList != null) {
            for (AppenderConfiguration config : configList) {
                NameValuePair pair = new NameValuePair();
                pair.setName(config.getAppenderName());
                pair.setValue(config.getAppenderPattern());
                nameValuePairs.add(pair);
            }
        }
        return nameValuePairs.toArray(new NameValuePair[nameValuePairs.size()]);
    }

    // Delete hook: unsupported classes are rejected before anything is deleted; stored configs for
    // all agent types of the given ids are then deleted inside the current transaction.
    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, final Set<Long> ids)
            throws ServerException {
        EntityType entityType = classToEntityType(objectClass);
        if (entityType == null) {
            throw new IllegalOperationException("Class to be deleted is not supported");
        }
        deleteGlobalHierarchicalConfig(entityType, AgentType.getAgentTypes(), ids);
        // Invalidate cached node configs once the transaction has completed successfully.
        registerTransactionListener(new SuccessfulTransactionListener() {

            @Override
            protected void doSuccessfulAfterCompletion() {
                // Only node deletions evict cache entries, and only after a successful commit, so
                // a rollback leaves the cache untouched; deleting apps or tiers leaves node
                // entries until they expire or are refreshed.
                if (entityType == EntityType.APPLICATION_COMPONENT_NODE) {
                    analyticsConfigCache.invalidateAll(ids);
                }
            }
        });
    }
}
