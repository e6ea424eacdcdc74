/*
 * Manages analytics dynamic service settings stored at application, component and node level,
 * together with the BT type conversion settings attached to method invocation and HTTP request
 * data gatherers. Hierarchical settings are read and written through the inherited persistor
 * methods. A default is created for four agent types when an application is created, and configs
 * are removed when their owners are deleted. Two static Guava caches, shared by every bean
 * instance, are filled by refreshCache: one is keyed by node id and one by application id. The
 * agent-facing getters read these caches and answer only when the cached change timestamp is newer
 * than the agent's. Type conversion writes are first checked against stored configs and event
 * service field types, then persisted through DAOs, and each write moves a per-application change
 * timestamp.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.appdynamics.analytics.controller.dto.mapping.FieldCategory;
import com.appdynamics.analytics.controller.dto.mapping.FieldDefinition;
import com.appdynamics.analytics.controller.dto.mapping.FieldInfo;
import com.appdynamics.analytics.controller.dto.mapping.FieldType;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.ControllerRequestContextService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.IAnalyticsBTTypeConversionPersistenceConfigDao;
import com.appdynamics.platform.apm.db.IAnalyticsBTTypeConversionTimestampConfigDao;
import com.google.api.client.util.Throwables;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfigs;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsEnabledInfo;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestParameter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDynamicServiceHierarchicalConfigManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;
import com.fenvetra.ee.controller.beans.batchimport.MySQLBatchImportData;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.AHierarchicalConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.GlobalConfig;
import com.fenvetra.ee.controller.beans.model.HierarchicalConfig;
import com.fenvetra.ee.controller.beans.model.Hierarchy;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AGlobalHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.AnalyticsBTTypeConversionTimestampConfigEntity;
import com.fenvetra.ee.controller.entity.AnalyticsDynamicServiceHierarchicalConfigEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean class for managing analytics dynamic services configurations
 */
@Hierarchy({EntityType.APPLICATION, EntityType.APPLICATION_COMPONENT, EntityType.APPLICATION_COMPONENT_NODE})
@HierarchicalConfig(globalConfig = @GlobalConfig(entity=AnalyticsDynamicServiceHierarchicalConfigEntity.class, dto=AnalyticsDynamicServiceHierarchicalConfiguration.class), subConfig={})
@Stateless
@Local({IAnalyticsDynamicServiceConfigManagerInternal.class, IAnalyticsDynamicServiceHierarchicalConfigManager.class, IAnalyticsBTTypeConfigManager.class})
@PermitAll
@Interceptors(GuiceInterceptor.class)
public class AnalyticsDynamicServiceConfigManagerBean extends AHierarchicalConfigObjectPersistorBean implements IAnalyticsDynamicServiceConfigManagerInternal, IAnalyticsDynamicServiceHierarchicalConfigManager,
        IAnalyticsBTTypeConfigManager {

    private static final Logger log = LoggerFactory.getLogger(AnalyticsDynamicServiceConfigManagerBean.class);

    // Config type tags. They choose which existing configs are fetched and which event service
    // fields are compared during validation. Any other value makes those lookups throw
    // IllegalArgumentException.
    public static final String CONFIG_TYPE_MIDC = "MIDC";
    public static final String CONFIG_TYPE_PARAM = "PARAM";
    // Name of the account property that decides whether new applications start with analytics
    // enabled. addOrUpdateAutoEnableAnalyticsForNewAppsConfig writes it, and both auto-enable
    // readers in this class read it.
    public static final String CONFIG_ENABLE_ANALYTICS_FOR_NEW_APPS = "CONFIG_ENABLE_ANALYTICS_FOR_NEW_APPS";

    // Field type tags for type conversion configs. TYPE_DEFAULT marks a placeholder that is never
    // persisted, and blank field types are compared as TYPE_DEFAULT during validation.
    public static final String TYPE_DEFAULT = "TYPE_DEFAULT";
    public static final String TYPE_NUM = "TYPE_NUM";
    public static final String TYPE_STRING = "TYPE_STRING";
    public static final String TYPE_BOOLEAN = "TYPE_BOOL";

    // The exact parent path, in this order, that an HTTP field from the event service must have to
    // count as a request parameter field for the PARAM config type.
    public static final String[] HTTP_PARAM_PARENTS = {"segments", "httpData", "parameters"};

    // Idle time in minutes after which an entry of either cache is dropped. Reads and writes both
    // reset the clock, so an entry that is read regularly stays.
    private static final int CACHE_EXPIRATION_PERIOD_IN_MIN = 5;

    // Joins an HTTP data gatherer id and a parameter display name into the string key used for
    // HTTP type conversion configs.
    private static final String ABM_CONFIG_ID_SEPARATOR = "_";

    //Queries
    private static final String GET_ANALYTICS_MIDC_CONFIGS_FOR_ALL_APPS_AND_DISPLAY_NAMES =
            "select m.name, m.id from method_invocation_data_gatherer_config m " +
                    "LEFT JOIN pojo_data_gatherer_method_data_gatherer_mapping p ON m.id = p.method_data_gatherer_id " +
                    "LEFT JOIN adata_gatherer_config a ON a.id = p.pojo_data_gatherer_config_id " +
                    "where a.application_id IN (:applicationIds) " +
                    "AND m.name IN (:displayNames) " +
                    "AND a.enabled_for_analytics = true";

    // Returns the id and the encoded request parameter column of each analytics-enabled HTTP data
    // gatherer. The :applicationIds marker is replaced by literal ids in the SQL text; it is not a
    // bound parameter.
    private static final String GET_ANALYTICS_HTTP_CONFIGS_FOR_ALL_APPS =
            "select h.id, h.request_parameters from http_request_data_gatherer_config h " +
                    "LEFT JOIN adata_gatherer_config a ON h.id = a.id " +
                    "where a.application_id IN (:applicationIds) " +
                    "AND a.enabled_for_analytics = true";

    // Returns, per application, the enabled flag of the APP_AGENT config stored at application
    // level only. An application without such a row yields no row.
    private static final String GET_ANALYTICS_ENABLED_CONFIG_FOR_ALL_APPS =
            "SELECT adsh.entity_id, adsc.enabled " +
                    "from analytics_dynamic_service_hierarchical_config adsh " +
                    "JOIN analytics_dynamic_service_config_mapping adscm " +
                    "ON adsh.id = adscm.analytics_config_id " +
                    "JOIN analytics_dynamic_service_config adsc " +
                    "ON adsc.id = adscm.analytics_dynamic_service_config_id " +
                    "WHERE adsh.agent_type = 'APP_AGENT' " +
                    "AND adsh.entity_type = 'APPLICATION' " +
                    "AND adsh.entity_id IN (:applicationIds)";

    //analytics agent less cache
    private static volatile LoadingCache<Long, TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration>> dynamicServiceConfigCache;
    // Maps an application id to its BT type conversion configs and their change timestamp. Like
    // the node-keyed cache above, it is static and volatile, so all bean instances share it and
    // see it as soon as postConstruct publishes it.
    private static volatile LoadingCache<Long, TimestampedObject<List<AnalyticsBTTypeConversionConfig>>> typeConversionConfigCache;

    // Reads and writes account-level properties, here the auto-enable flag for new applications.
    @EJB
    private IAccountConfigurationManagerInternal acctConfigMgr;

    // Supplies the account's active and visible application ids that scope the native queries.
    @EJB
    private IApplicationManagerInternal appMgr;

    // Provides the event service URL handed to agents that run in agentless mode.
    @EJB
    private IConfigurationManagerInternal configMgr;

    // Gives the data transfer client used to fetch BT field definitions from the event service;
    // setClientProvider can replace it.
    @EJB
    private IAnalyticsClientProvider clientProvider;

    // Answers the license check made in isTransactionAnalyticsLicensed.
    @EJB
    private IAnalyticsFeatureManager analyticsFeatureManager;

    // Source of the current account id, name and account proto for every per-account call in this
    // bean.
    @Inject
    private ControllerRequestContextService contextService;

    // Stores the per-application change timestamp. The cache compares this timestamp with the
    // agent's to decide whether type conversion configs are sent.
    @Inject
    private IAnalyticsBTTypeConversionTimestampConfigDao timestampConfigDao;

    // Creates, updates, deletes and queries the persisted type conversion configs.
    @Inject
    private IAnalyticsBTTypeConversionPersistenceConfigDao persistenceConfigDao;


    // Builds each shared cache once per class, using double-checked locking on the class object.
    // Because the fields are volatile, a cache built by one instance is visible to the others
    // without taking the lock.
    @Override
    public void postConstruct() {
        super.postConstruct();

        // The outer null check avoids the lock once the cache exists. The inner check, made under
        // the lock, stops a second instance from replacing a cache another thread has just built.
        if (dynamicServiceConfigCache == null) {
            synchronized (AnalyticsDynamicServiceConfigManagerBean.class) {
                if (dynamicServiceConfigCache == null) {
                    dynamicServiceConfigCache = CacheBuilder.newBuilder()
                            .expireAfterAccess(CACHE_EXPIRATION_PERIOD_IN_MIN, TimeUnit.MINUTES)
                            .build(new CacheLoader<Long, TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration>>() {
                                // The loader resolves the node's effective config, including
                                // ancestors. Lookups in this class use getIfPresent, which never
                                // runs the loader, so entries here come from refreshCache.
                                @Override
                                public TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration> load(Long nodeId) {
                                    return loadDynamicServiceConfigForNode(nodeId);
                                }
                            });
                }
            }
        }

        if (typeConversionConfigCache == null) {
            synchronized (AnalyticsDynamicServiceConfigManagerBean.class) {
                if (typeConversionConfigCache == null) {
                    typeConversionConfigCache = CacheBuilder.newBuilder()
                            .expireAfterAccess(CACHE_EXPIRATION_PERIOD_IN_MIN, TimeUnit.MINUTES)
                            .build(new CacheLoader<Long, TimestampedObject<List<AnalyticsBTTypeConversionConfig>>>() {
                                // The loader for an application id. On failure it yields an empty
                                // TimestampedObject instead of throwing.
                                @Override
                                public TimestampedObject<List<AnalyticsBTTypeConversionConfig>> load(Long appId) {
                                    return loadTypeConversionConfigForAppId(appId);
                                }
                            });
                }
            }
        }
    }

    /**
     * Reloads the cached dynamic service config for all nodes of the application
     * and the cached type conversion configs of the application.
     */
    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refreshCache(long appId) {
        // Any failure is logged and swallowed, so callers never see a refresh error. Entries
        // already replaced before the failure stay replaced; the others keep their previous
        // values.
        try {
            // Detaching all managed entities makes the reads below come from the database rather
            // than from objects already loaded in this transaction.
            getEntityManager().clear();
            // All node ids are fetched first, because every node of the application receives the
            // same application-level object.
            Set<Long> nodeIds = this.appCompMgr.getAllApplicationComponentNodeIds(appId);
            Map<EntityType, Set<Long>> entitiesToRefresh = ImmutableMap.of(EntityType.APPLICATION, Collections.singleton(appId));
            // Loads the application's hierarchical config rows for all agent types into a key map
            // that initGlobalConfigCache installs for the lookups below.
            Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> preloadedKeys = getPreloadedKeys(entitiesToRefresh);
            try {
                initGlobalConfigCache(preloadedKeys);

                // Built with checkAncestors false, so it holds only the APP_AGENT config stored at
                // application level. Component or node overrides are not consulted here.
                TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration> timestampedObject = makeTimeStampedObject(appId);
                for (long nodeId : nodeIds) {
                    // Every node shares one instance. For example, an application with nodes 5 and
                    // 6 gets both keys mapped to the same object and timestamp.
                    dynamicServiceConfigCache.put(nodeId, timestampedObject);
                }

                // Type conversion entries are refreshed in the same pass, keyed by the application
                // id.
                refreshCacheForBTTypeConversionConfigs(appId);
            } finally {
                // Cleared in finally, so the preloaded map never outlives this call, even when a
                // load throws.
                clearGlobalConfigCache();
            }
        } catch (Exception e) {
            log.error("Error occurred while refreshing analytics dynamic service config cache", e);
        }
    }

    /**
     * Refreshes the cached type conversion configs of the application.
     * @param appId
     */
    @VisibleForTesting
    void refreshCacheForBTTypeConversionConfigs(long appId) {
        // A result with no object is not stored, so the application's previous entry stays in
        // place. This covers the cases of no timestamp row, null configs or a load error.
        TimestampedObject<List<AnalyticsBTTypeConversionConfig>> timestampedConfig = loadTypeConversionConfigForAppId(appId);
        if (timestampedConfig.getObject() != null) {
            typeConversionConfigCache.put(appId, timestampedConfig);
        }
    }

    // Wraps the APP_AGENT config stored directly at application level together with its change
    // timestamp. When no such row exists, the wrapper holds no object, and
    // buildAnalyticsDynamicServiceConfig later replaces it with a default.
    private TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration> makeTimeStampedObject(long appId) throws ServerException {
        TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration> timestampedObject = new TimestampedObject<>();
        EntityDefinition attachedEntity = new EntityDefinition(EntityType.APPLICATION, appId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(attachedEntity, AgentType.APP_AGENT);
        AnalyticsDynamicServiceHierarchicalConfigEntity configEntity = getDynamicServiceHierarchicalConfigurationEntity(key, false);
        if (configEntity != null) {
            AnalyticsDynamicServiceHierarchicalConfiguration config = configEntity.toDTO();
            timestampedObject.setObject(config, configEntity.getConfigChangeTimestamp());
        }

        return timestampedObject;
    }

    // For each entity type, queries every hierarchical config row of the given ids across all
    // agent types and maps each key to its entity. Keys without a row map to null, so the result
    // has an entry for every id and agent type combination asked for.
    private Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> getPreloadedKeys(Map<EntityType, Set<Long>> entitiesToRefresh) {
        EntityManager entityManager = getEntityManager();
        Map<HierarchicalConfigKey, AGlobalHierarchicalConfigEntity> preloadedKeys = new HashMap<>();

        for (EntityType entityType : entitiesToRefresh.keySet()) {
            Set<Long> entityIds = entitiesToRefresh.get(entityType);
            // Empty id sets are skipped, because a SQL IN clause needs at least one value.
            if (entityIds.isEmpty()) {
                continue;
            }

            // The three tables are inner-joined, so only hierarchical rows that have a dynamic
            // service config mapped come back. The results are mapped straight to the entity
            // class.
            Query allAnalyticsDynamicServiceConfigQuery = entityManager.createNativeQuery("SELECT * FROM analytics_dynamic_service_hierarchical_config adshc,analytics_dynamic_service_config_mapping adscm,analytics_dynamic_service_config adsc " +
                            "WHERE adshc.id = adscm.analytics_config_id AND adsc.id = adscm.analytics_dynamic_service_config_id " +
                            "AND adshc.entity_type = :entityType AND adshc.entity_id IN (:entityIds) AND adshc.agent_type IN (:agentTypes)",
                    AnalyticsDynamicServiceHierarchicalConfigEntity.class)
                    .setParameter("entityType", entityType.name())
                    .setParameter("entityIds", entityIds)
                    .setParameter("agentTypes", AgentTypeUtils.getAgentTypeNames(AgentType.getAgentTypes()));

            for (AnalyticsDynamicServiceHierarchicalConfigEntity e : (List<AnalyticsDynamicServiceHierarchicalConfigEntity>) allAnalyticsDynamicServiceConfigQuery.getResultList()) {
                preloadedKeys.put(e.getHierarchicalConfigKey().toDTO(), e);
            }

            // add negative entries for ids not found
            for (Long entityId : entityIds) {
                // Example: ids {7} with a row only for APP_AGENT give a real entry for (7,
                // APP_AGENT) and a null entry for each other agent type.
                for (AgentType agentType : AgentType.getAgentTypes()) {
                    HierarchicalConfigKey key = new HierarchicalConfigKey(new EntityDefinition(entityType, entityId), agentType);
                    // Checking containsKey keeps a real entry from being overwritten by null.
                    if (!preloadedKeys.containsKey(key)) {
                        preloadedKeys.put(key, null);
                    }
                }
            }

        }
        return preloadedKeys;
    }

    // Returns the application's configs stamped with their last change time. The wrapper stays
    // empty when there is no timestamp row, when the configs are null, or on any exception, so
    // callers must check getObject.
    private TimestampedObject<List<AnalyticsBTTypeConversionConfig>> loadTypeConversionConfigForAppId(Long appId) {
        TimestampedObject<List<AnalyticsBTTypeConversionConfig>> value = new TimestampedObject<>();
        try {
            Optional<AnalyticsBTTypeConversionTimestampConfigEntity> configEntity = this.timestampConfigDao.getTimestampedTypeConversionForApp(appId);
            if (configEntity.isPresent()) {
                // Configs are read only when a timestamp row exists. An application whose type
                // configs were never written therefore caches nothing.
                long latestTimestamp = configEntity.get().getConfigChangeTimestamp();
                List<AnalyticsBTTypeConversionConfig> configs = this.persistenceConfigDao.getAllConfigsForApplication(appId);
                if (configs != null) {
                    value.setObject(configs, latestTimestamp);
                }
            }
        } catch (Exception e) {
            log.warn("Error while loading analytics type conversion config cache.", e);
        }

        return value;
    }

    // Resolves the node's effective config, taken from the component or application when the node
    // has none, and wraps it with its change timestamp. Unknown nodes and errors leave the wrapper
    // empty.
    private TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration> loadDynamicServiceConfigForNode( long nodeId) {
        TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration> value = new TimestampedObject<>();
        try {
            AnalyticsDynamicServiceHierarchicalConfigEntity configEntity = getDynamicServiceHierarchicalConfigurationEntityForNode(nodeId);
            if (configEntity != null) {
                AnalyticsDynamicServiceHierarchicalConfiguration config = configEntity.toDTO();
                value.setObject(config, configEntity.getConfigChangeTimestamp());
            }
        } catch (Exception e) {
            log.warn("Error while loading analytics dynamics service config cache.", e);
        }

        return value;
    }

    // Maps the node id to its hierarchical key. A null key returns null without running the config
    // lookup.
    private AnalyticsDynamicServiceHierarchicalConfigEntity getDynamicServiceHierarchicalConfigurationEntityForNode(long nodeId) throws ServerException {
        HierarchicalConfigKey key = getHierarchicalConfigKeyByComponentNodeIdInternal(nodeId);
        if (key == null) {
            return null;
        }

        return getDynamicServiceHierarchicalConfigurationEntity(key, true);
    }

    // Fetches the global config at the key, walking up to ancestors only when checkAncestors is
    // set, and returns the first entity of the dynamic service class. Returns null when there is
    // none.
    private AnalyticsDynamicServiceHierarchicalConfigEntity getDynamicServiceHierarchicalConfigurationEntity(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException {
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors, null, true);
        Map<Class, List<AHierarchicalConfigEntity>> entityMap = safeGetGlobalAndSubConfigurationEntitiesAt(key, filter, true);
        List<AHierarchicalConfigEntity> list = entityMap.get(AnalyticsDynamicServiceHierarchicalConfiguration.class);
        // The map must hold a list for this class; only the list's first element is used.
        if (list.isEmpty()) {
            return null;
        }

        return (AnalyticsDynamicServiceHierarchicalConfigEntity) list.get(0);
    }

    /**
     * Logic to decide enabling of analytics config for new apps.
     * Controller flag takes precedence over the ADONIS config.
     */
    private boolean enableAnalyticsForNewApps() {
        // The agentless analytics flag gates everything: when it is off, new applications never
        // get analytics enabled, whatever the account property says.
        if (!ControllerFlags.getInstance().isAgentlessAnalyticsFeatureEnabled()) {
            return false;
        }

        try {
            NameValuePair nvp = acctConfigMgr.getConfigurationPropertyForAccount(contextService.getCurrentAccountId(), CONFIG_ENABLE_ANALYTICS_FOR_NEW_APPS);
            // With no account property set, the controller default decides.
            if (nvp == null) {
                return ControllerFlags.getInstance().isAutoEnableApplicationAnalytics();
            }

            // Compared ignoring case, so 'TRUE' enables analytics while 'yes' or an empty value
            // does not.
            return "true".equalsIgnoreCase(nvp.getValue());
        }
        catch (ServerException e){}

        // Reached only when reading the property throws ServerException. That exception is
        // dropped, so a read failure leaves analytics off.
        return false;
    }

    // Runs when an application is created. After checking that the object is an Application, it
    // stores an overriding default config at application level for the APP_AGENT,
    // DOT_NET_APP_AGENT, NODEJS_APP_AGENT and PHP_APP_AGENT types.
    @Override
    public void onCreate(APersistentObject object) throws ServerException {
        ConfigObjectListenerHelper.assertType(object.getClass(),Application.class);
        // Evaluated once and reused, so all four agent types get the same enabled value.
        boolean enableAnalytics = enableAnalyticsForNewApps();

        createDefaultConfigurationForApp(object.getId(), AgentType.APP_AGENT, enableAnalytics);
        createDefaultConfigurationForApp(object.getId(), AgentType.DOT_NET_APP_AGENT, enableAnalytics);
        createDefaultConfigurationForApp(object.getId(), AgentType.NODEJS_APP_AGENT, enableAnalytics);
        createDefaultConfigurationForApp(object.getId(), AgentType.PHP_APP_AGENT, enableAnalytics);
    }


    // Deletes the hierarchical configs of every agent type for the ids before the owning objects
    // are removed. Classes without an entity type mapping are rejected with
    // IllegalOperationException.
    @Override
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, final Set<Long> ids) throws ServerException {
        EntityType entityType = classToEntityType(objectClass);
        if( entityType == null) {
            throw new IllegalOperationException("Class to be deleted is not supported");
        }
        deleteGlobalHierarchicalConfig(entityType, AgentType.getAgentTypes(), ids);
        // Cache eviction waits for a successful commit, so a rolled-back delete leaves the cached
        // entries intact. Node deletes evict node-keyed dynamic service entries, application
        // deletes evict application-keyed type conversion entries, and other entity types evict
        // nothing.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Flush cache once the transaction is complete.
                if (entityType == EntityType.APPLICATION_COMPONENT_NODE) {
                    dynamicServiceConfigCache.invalidateAll(ids);
                } else if (entityType == EntityType.APPLICATION) {
                    typeConversionConfigCache.invalidateAll(ids);
                }
            }
        });
    }

    /**
     * Create and persist default configuration for application.
     * @param appId
     */
    private void createDefaultConfigurationForApp(long appId, AgentType agentType, boolean enableAnalytics) throws ServerException {
        EntityDefinition attachedEntity = new EntityDefinition(EntityType.APPLICATION, appId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(attachedEntity, agentType);
        // The default depends only on the enabled flag. The key and the override marker are set
        // afterwards, so the config is stored for this application and agent type.
        AnalyticsDynamicServiceHierarchicalConfiguration globalConfig = AnalyticsDynamicServiceHierarchicalConfiguration.getDefaultConfiguration(enableAnalytics);
        globalConfig.setHierarchicalConfigKey(key);
        globalConfig.setOverride(true);
        super.createGlobalHierarchicalConfig(globalConfig, false);
    }

    // Delegates the whole config to the base global-config update with its flag false.
    // updateAnalyticsDynamicServiceConfiguration sends its merged config through here.
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public AnalyticsDynamicServiceHierarchicalConfiguration updateHierarchicalConfiguration(AnalyticsDynamicServiceHierarchicalConfiguration config) throws ServerException {
        return updateGlobalHierarchicalConfig(config, false);
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public boolean updateAnalyticsDynamicServiceConfiguration(HierarchicalConfigKey key, AnalyticsDynamicServiceConfiguration updatedConfig) throws ServerException {
        // Both arguments are required; a null throws NullPointerException with the given message.
        Preconditions.checkNotNull(key, "key can't be null");
        Preconditions.checkNotNull(updatedConfig, "updatedConfig can't be null");

        // Looks only at the key itself, without ancestors, so an inherited config is never changed
        // here. When nothing is stored at the key, a new overriding config for it is started
        // instead.
        AnalyticsDynamicServiceHierarchicalConfiguration configToUpdate = this.getHierarchicalConfiguration(key, false);
        if (configToUpdate == null) {
            configToUpdate = new AnalyticsDynamicServiceHierarchicalConfiguration();
            configToUpdate.setHierarchicalConfigKey(key);
            configToUpdate.setOverride(true);
        }

        // A stored config may lack the nested dynamic service part, so one is created and attached
        // before copying.
        AnalyticsDynamicServiceConfiguration dynamicServiceConfig = configToUpdate.getDynamicServiceConfig();
        if (dynamicServiceConfig == null) {
            dynamicServiceConfig = new AnalyticsDynamicServiceConfiguration();
            configToUpdate.setDynamicServiceConfig(dynamicServiceConfig);
        }

        // Only enabled and agentless are copied from updatedConfig; every other field of the
        // stored config keeps its value.
        dynamicServiceConfig.setEnabled(updatedConfig.getEnabled());
        dynamicServiceConfig.setAgentless(updatedConfig.getAgentless());
        this.updateHierarchicalConfiguration(configToUpdate);

        // Always true when no exception was thrown.
        return true;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public void copyHierarchicalConfiguration(HierarchicalConfigKey src, HierarchicalConfigKey dest) throws ServerException {
        copyGlobalConfiguration(src, dest, false);
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public void overrideChildHierarchicalConfigurations(HierarchicalConfigKey parentKey) throws ServerException{
        overrideChildrenConfigurations(parentKey);
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public void deleteHierarchicalConfiguration(HierarchicalConfigKey key) throws ServerException {
        // validateNotRoot runs first, so a root key is refused before anything is deleted. Only
        // the key's own entity and agent type are removed, unlike onBeforeDelete, which removes
        // all agent types.
        validateNotRoot(key);
        deleteGlobalHierarchicalConfig(key.getAttachedEntity().getEntityType(), Collections.singleton(key.getAgentType()), Collections.singleton(key.getAttachedEntity().getEntityId()));
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public AnalyticsDynamicServiceHierarchicalConfiguration[] getHierarchicalConfigurationSummaries(long applicationId) throws ServerException {
        EntityDefinition def = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // The cast relies on the base method returning an array typed for this bean's DTO class.
        return (AnalyticsDynamicServiceHierarchicalConfiguration[])super.getAllGlobalConfigurations(def);
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public AnalyticsDynamicServiceHierarchicalConfiguration[] getHierarchicalConfigurations(EntityDefinition entityDef) {
        Preconditions.checkNotNull(entityDef, "entityDef can't be null");
        return (AnalyticsDynamicServiceHierarchicalConfiguration [])getGlobalConfigsByEntityDef(entityDef);
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public AnalyticsDynamicServiceHierarchicalConfiguration getHierarchicalConfiguration(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException {
        return getAnalyticsDynamicServiceHierarchicalConfiguration(key, checkAncestors, true);
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public AnalyticsDynamicServiceHierarchicalConfiguration getAnalyticsDynamicServiceHierarchicalConfiguration(HierarchicalConfigKey key, boolean checkAncestors, boolean validateKey) throws ServerException {
        // checkAncestors lets a node or component inherit from above, and validateKey is passed
        // through to the filter. The first config found is returned, or null when none exists at
        // the key or, if allowed, above it.
        HierarchicalConfigurationFilter filter = new HierarchicalConfigurationFilter(checkAncestors, null, validateKey);
        APersistentObject[] configArray = safeGetGlobalAndSubConfigurationsAt(key, filter,
                AnalyticsDynamicServiceHierarchicalConfiguration.class);
        if (configArray.length == 0) {
            return null;
        }
        AnalyticsDynamicServiceHierarchicalConfiguration config = (AnalyticsDynamicServiceHierarchicalConfiguration) configArray[0];
        return config;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public AnalyticsDynamicServiceConfig getAnalyticsDynamicServiceConfig(long nodeId, long agentTimestamp,
                                                                          boolean supportsAgentless, boolean supportsDataCollection) throws ServerException{
        // This is null when the cache has no entry for the node or the agent is already current,
        // and then nothing is added.
        AnalyticsDynamicServiceConfig analyticsDynamicServiceConfig = getAnalyticsDynamicServiceConfig(nodeId, agentTimestamp);
        // Agentless extras are attached only when the agent supports agentless mode and analytics
        // is enabled. They are the auto data collection flag taken from supportsDataCollection,
        // the event service URL and the account's global name. Otherwise the config is returned as
        // built.
        if (supportsAgentless
                && analyticsDynamicServiceConfig != null
                && analyticsDynamicServiceConfig.getEnabled()) {
            final AccountProto.Account currentAccountProto = contextService.getCurrentAccountProto();
            log.info("Setting auto data collection feature flag to [{}] in Analytics Dynamic Service Config.", supportsDataCollection);
            analyticsDynamicServiceConfig.setAutoDataCollection(supportsDataCollection);
            analyticsDynamicServiceConfig.setEventServiceURL(configMgr.getAnalyticsEventServiceUrl());
            analyticsDynamicServiceConfig.setGlobalAccountName(currentAccountProto.getGlobalAccountName());
            return analyticsDynamicServiceConfig;
        }
        return analyticsDynamicServiceConfig;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public AnalyticsDynamicServiceConfig getAnalyticsDynamicServiceConfig(long nodeId, long agentTimestamp) {
        // getIfPresent never loads. A node that refreshCache has not filled, or whose entry
        // expired after five idle minutes, therefore yields null.
        TimestampedObject<AnalyticsDynamicServiceHierarchicalConfiguration> timeStampedObj = dynamicServiceConfigCache.getIfPresent(nodeId);
        if (timeStampedObj == null) {
            return null;
        }

        long timestamp = timeStampedObj.getLastModifiedTimestamp();
        // The agent is current when the cached timestamp is not newer than its own. With a cached
        // value of 1000, an agent at 1000 gets null, while an agent at 900 gets a newly built
        // config.
        if (timestamp <= agentTimestamp) {
            return null;
        }

        // A new DTO is built on every call, so what the four-argument overload adds never reaches
        // the cached object.
        return buildAnalyticsDynamicServiceConfig(timeStampedObj.getObject());
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public Collection<AnalyticsDynamicServiceHierarchicalConfigEntity> generateHierarchicalConfigEntitiesForBatchImport(Collection<AnalyticsDynamicServiceHierarchicalConfiguration> hierarchicalConfigurations, MySQLBatchImportData batchImportData) throws ServerException {
        // Both arguments are required. batchImportData is only null-checked in this method.
        Preconditions.checkNotNull(hierarchicalConfigurations, "hierarchicalConfigurations can't be null");
        Preconditions.checkNotNull(batchImportData, "batchImportData can't be null");

        final Collection<AnalyticsDynamicServiceHierarchicalConfigEntity> agentConfigurationEntities = new ArrayList<AnalyticsDynamicServiceHierarchicalConfigEntity>(hierarchicalConfigurations.size());

        // Converts each DTO to an entity with doFromDTO, using this bean's entity manager, and
        // collects the entities in input order.
        for (AnalyticsDynamicServiceHierarchicalConfiguration config : hierarchicalConfigurations) {
            AnalyticsDynamicServiceHierarchicalConfigEntity entity = new AnalyticsDynamicServiceHierarchicalConfigEntity();
            entity.doFromDTO(config, getEntityManager(), com.google.common.base.Optional.absent());
            agentConfigurationEntities.add(entity);
        }

        return agentConfigurationEntities;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public boolean getAutoEnableAnalyticsForNewAppsConfig() throws ServerException {
        // Reads the raw account property and, unlike enableAnalyticsForNewApps, ignores the
        // agentless feature flag. Boolean.valueOf gives true only for 'true' in any letter case.
        String propertyValue = acctConfigMgr.getPropertyValue(CONFIG_ENABLE_ANALYTICS_FOR_NEW_APPS);
        if (propertyValue != null) {
            return Boolean.valueOf(propertyValue);
        }
        else {
            // when the ADONIS config is not defined set the default value from the controller flags
            return ControllerFlags.getInstance().isAutoEnableApplicationAnalytics();
        }
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public void addOrUpdateAutoEnableAnalyticsForNewAppsConfig(boolean enabled) throws ServerException {
        Preconditions.checkNotNull(enabled, "enabled can't be null");
        // The value is stored as the string 'true' or 'false'.
        NameValuePair nvp = new NameValuePair(CONFIG_ENABLE_ANALYTICS_FOR_NEW_APPS, String.valueOf(enabled));
        // Whether the property exists decides between update and add, so the first call creates it
        // and later calls overwrite it.
        String propertyValue = acctConfigMgr.getPropertyValue(CONFIG_ENABLE_ANALYTICS_FOR_NEW_APPS);
        if (propertyValue != null) {
            acctConfigMgr.updateConfigurationProperty(nvp);
        }
        else {
            acctConfigMgr.addConfigurationProperty(nvp);
        }
    }

    @Override
    public boolean isTransactionAnalyticsLicensed() {
        // A failed license check is logged and reported as not licensed, the same as a negative
        // answer.
        try {
            if(analyticsFeatureManager.isTransactionAnalyticsLicensed(contextService.getCurrentAccountName(), contextService.getCurrentAccountId())) {
                return true;
            }
        } catch (ServerException e) {
            log.error("Transaction analytics license check failed", e);
        }
        return false;
    }

    // Converts a cached hierarchical config into the agent DTO and carries over the config's own
    // timestamp. A null input, as when no application-level row existed, is replaced by a default
    // whose enabled value follows enableAnalyticsForNewApps at call time.
    private AnalyticsDynamicServiceConfig buildAnalyticsDynamicServiceConfig(AnalyticsDynamicServiceHierarchicalConfiguration hierarchicalConfiguration) {
        AnalyticsDynamicServiceConfig config = new AnalyticsDynamicServiceConfig();
        if(hierarchicalConfiguration == null) { // it means default configuration is derived from controller flag or ADONIS flag
            log.debug("Passed analytics dynamics service hierarchical configuration is null meaning the cache doesn't contain the default config. Replacing it with default configuration ");
            hierarchicalConfiguration = AnalyticsDynamicServiceHierarchicalConfiguration.getDefaultConfiguration(enableAnalyticsForNewApps());
        }
        config.setAnalyticsDynamicServiceConfigTimestamp(hierarchicalConfiguration.getTimestamp());
        setAnalyticsDynamicServiceConfig(config, hierarchicalConfiguration.getDynamicServiceConfig());
        return config;
    }

    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    @PermitAll
    @Override
    public Optional<AnalyticsBTTypeConversionConfigs> getBTTypeConversionConfigsForApp(long agentTimestamp, long appId) {
        try {
            // Uses the same freshness rule as the dynamic service getter. For example, a cached
            // value of 2000 with an agent at 1500 returns the configs stamped 2000, while an agent
            // at 2000 gets empty.
            TimestampedObject<List<AnalyticsBTTypeConversionConfig>> timeStampedObj = typeConversionConfigCache.getIfPresent(appId);
            if (timeStampedObj == null) {
                return Optional.empty();
            }

            long timestamp = timeStampedObj.getLastModifiedTimestamp();
            if (timestamp <= agentTimestamp) {
                return Optional.empty();
            }

            AnalyticsBTTypeConversionConfigs config = new AnalyticsBTTypeConversionConfigs();
            config.setAnalyticsTypeConversionConfigTimestamp(timestamp);
            config.setAnalyticsTypeConfigs(timeStampedObj.getObject());
            return Optional.of(config);
        } catch (Exception e) {
            // Any runtime failure is logged with the app id and agent timestamp and yields empty,
            // so the agent just receives no update.
            log.error("Error occurred while extracting analytics type conversion configuration for app ID [{}] with timestamp [{}]", appId, agentTimestamp, e);
        }

        return Optional.empty();
    }

    private void setAnalyticsDynamicServiceConfig(AnalyticsDynamicServiceConfig config,
                                                  AnalyticsDynamicServiceConfiguration analyticsDynamicServiceConfiguration) {
        // A missing nested config leaves enabled and agentless unset on the DTO.
        if(analyticsDynamicServiceConfiguration == null) {
            return;
        }
        config.setEnabled(analyticsDynamicServiceConfiguration.getEnabled());
        // A null agentless value is sent as false.
        config.setAgentless(Boolean.TRUE.equals(analyticsDynamicServiceConfiguration.getAgentless()));
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<AnalyticsBTTypeConversionPersistenceConfig> createBTTypeConversionConfigs(POJODataGathererConfig configWithTypeConversionConfigs, POJODataGathererConfig configFromDbAfterCreate) throws ServerException {
        // Pairs each method config in the request with the stored one at the same index to learn
        // the ids assigned on create. It then persists the type configs that are not placeholders
        // and stamps the application's change time.
        long accountId = contextService.getCurrentAccountId();
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> apmConfigIdToBTTypeConversionConfigMap = createApmConfigIdToBTTypeConversionConfigMap(configWithTypeConversionConfigs, configFromDbAfterCreate, accountId);
        long applicationId = configWithTypeConversionConfigs.getApplicationId();
        return createBTTypeConversionConfig(apmConfigIdToBTTypeConversionConfigMap, applicationId, accountId);
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<AnalyticsBTTypeConversionPersistenceConfig> createBTTypeConversionConfigs(HTTPRequestDataGathererConfig configWithTypeConversionConfigs, HTTPRequestDataGathererConfig configFromDbAfterCreate) throws ServerException {
        // HTTP variant: the keys join the stored gatherer id with each parameter's display name.
        long accountId = contextService.getCurrentAccountId();
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> apmConfigIdToBTTypeConversionConfigMap = createApmConfigIdToBTTypeConversionConfigMap(configWithTypeConversionConfigs, configFromDbAfterCreate, accountId);
        long applicationId = configWithTypeConversionConfigs.getApplicationId();
        return createBTTypeConversionConfig(apmConfigIdToBTTypeConversionConfigMap, applicationId, accountId);
    }

    private List<AnalyticsBTTypeConversionPersistenceConfig> createBTTypeConversionConfig(Map<String, AnalyticsBTTypeConversionPersistenceConfig> configsToBeCreated,
                                                                                          long applicationId, long accountId) throws ServerException {
        // An empty map returns at once, and the change timestamp is left untouched.
        if (configsToBeCreated.isEmpty()) {
            return Collections.emptyList();
        }

        List<AnalyticsBTTypeConversionPersistenceConfig> typeConfigs = new ArrayList<>(configsToBeCreated.values());
        long now = ClockUtils.getCurrentTime();
        // Validation runs before any write. A conflict throws IllegalArgumentException, and then
        // nothing is stamped or created.
        verifyConfigsWithSameDisplayNameHaveSameFieldType(typeConfigs, accountId);

        // The timestamp moves whenever there is input, even if every entry turns out to be a
        // placeholder and none is created.
        this.timestampConfigDao.createOrUpdateAnalyticsBTTypeConfigChangeTimestamp(applicationId, accountId, now);
        List<AnalyticsBTTypeConversionPersistenceConfig> createdConfigs = new LinkedList<>();
        // Each entry receives its key as the apm config id just before creation; blank and
        // TYPE_DEFAULT types are skipped. Checked DAO exceptions are rethrown unchecked, because
        // the lambda cannot declare them.
        configsToBeCreated.forEach((apmConfigId, typeConversionConfigDTO) -> {
            try {
                String fieldType = typeConversionConfigDTO.getFieldType();
                if (StringUtils.isNotBlank(fieldType) && !fieldType.equals(TYPE_DEFAULT)) {
                    typeConversionConfigDTO.setApmConfigId(apmConfigId);
                    AnalyticsBTTypeConversionPersistenceConfig createdTypeConfigWithId = this.persistenceConfigDao.create(typeConversionConfigDTO);
                    createdConfigs.add(createdTypeConfigWithId);
                }
            } catch (Exception e) {
                throw Throwables.propagate(e);
            }
        });

        return createdConfigs;
    }

    // Request and stored parameter arrays are paired by index and must be the same length,
    // otherwise IllegalStateException is thrown. The request side carries the type config, and the
    // stored side supplies the display name for the key.
    private Map<String, AnalyticsBTTypeConversionPersistenceConfig> createApmConfigIdToBTTypeConversionConfigMap(HTTPRequestDataGathererConfig configWithTypeConversionConfigs, HTTPRequestDataGathererConfig configFromDb,
                                                                                                                long accountId) {
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> apmAnalyticsMap = new HashMap<>();
        HTTPRequestParameter[] httpParamsFromRequest = configWithTypeConversionConfigs.getRequestParameters();
        HTTPRequestParameter[] httpParamsFromResponse = configFromDb.getRequestParameters();
        int numOfHttpParamsInRequest = httpParamsFromRequest.length;
        int numOfHttpParamsInResponse = httpParamsFromResponse.length;

        if (numOfHttpParamsInRequest != numOfHttpParamsInResponse) {
            throw new IllegalStateException(String.format("Response has [%d] Http parameters whereas request has [%d] Http parameters", numOfHttpParamsInResponse, numOfHttpParamsInRequest));
        }

        long httpConfigId = configFromDb.getId();
        for (int i = 0; i < httpParamsFromRequest.length; i++) {
            // Example: stored gatherer id 42 and display name 'q' give the key '42_q'.
            String apmConfigId = generateApmConfigId(httpConfigId, httpParamsFromResponse[i].getDisplayName());

            AnalyticsBTTypeConversionPersistenceConfig btDto = httpParamsFromRequest[i].getAnalyticsTypeConfig();
            // Parameters without a type config are left out, so nothing is created for them. The
            // account id is set on the request DTO in place.
            if (btDto != null) {
                btDto.setAccountId(accountId);
                apmAnalyticsMap.put(apmConfigId, btDto);
            }
        }

        return apmAnalyticsMap;
    }

    // Pairs method invocation configs by index in the same way. Here the key is the stored method
    // config's id as a string; for example, id 315 gives '315'.
    private Map<String, AnalyticsBTTypeConversionPersistenceConfig> createApmConfigIdToBTTypeConversionConfigMap(POJODataGathererConfig configWithTypeConversionConfigs, POJODataGathererConfig configFromDb,
                                                                                                                long accountId) {
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> apmConfigIdToConfig = new HashMap<>();
        MethodInvocationDataGathererConfig[] midcsFromRequest = configWithTypeConversionConfigs.getMethodDataGathererConfigs();
        MethodInvocationDataGathererConfig[] midcsFromResponse = configFromDb.getMethodDataGathererConfigs();
        int numOfMidcConfigsInRequest = midcsFromRequest.length;
        int numOfMidcConfigsInResponse = midcsFromResponse.length;

        if (numOfMidcConfigsInResponse != numOfMidcConfigsInRequest) {
            throw new IllegalStateException(String.format("Response has [%d] MIDC configs whereas request has [%d] MIDC configs", numOfMidcConfigsInResponse, numOfMidcConfigsInRequest));
        }

        for (int i = 0; i < numOfMidcConfigsInRequest; i++) {
            AnalyticsBTTypeConversionPersistenceConfig typeConversionConfig = midcsFromRequest[i].getAnalyticsTypeConfig();
            if (typeConversionConfig != null) {
                typeConversionConfig.setAccountId(accountId);
                long id = midcsFromResponse[i].getId();
                apmConfigIdToConfig.put(String.valueOf(id), typeConversionConfig);
            }
        }

        return apmConfigIdToConfig;
    }

    private Map<String, String> fetchApmConfigIdsToDisplayNamesOfExistingConfigs(List<AnalyticsBTTypeConversionPersistenceConfig> typeConfigs) throws UnauthorizedAccessException {
        // The first config's type stands for the whole list. MIDC fetches existing method configs
        // that share the new field names, while PARAM fetches every analytics-enabled HTTP
        // parameter of the account. Any other type throws, including the empty string returned for
        // an empty list.
        String configType = extractConfigType(typeConfigs);
        switch (configType) {
            case CONFIG_TYPE_MIDC:
                List<String> displayNames = typeConfigs.stream().map(AnalyticsBTTypeConversionConfig::getFieldName).collect(Collectors.toList());
                return fetchMidcApmConfigIdToDisplayNames(displayNames);
            case CONFIG_TYPE_PARAM:
                return fetchHttpApmConfigIdToDisplayNames();
            default:
                throw new IllegalArgumentException("Unknown config type [" + configType + "]");
        }
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<AnalyticsBTTypeConversionPersistenceConfig> updateBTTypeConversionConfigs(POJODataGathererConfig configWithTypeConversionConfigs, POJODataGathererConfig configFromDbAfterUpdate,
                                                                                          POJODataGathererConfig configFromDbBeforeUpdate) throws ServerException {
        // Keys present before the update but gone after it are deleted. The request's configs are
        // matched by name to the stored records, then created or updated, and the change timestamp
        // moves.
        List<String> configIdsToBeDeleted = extractAnalyticsConfigIdsToBeDeleted(configFromDbBeforeUpdate, configFromDbAfterUpdate);
        List<AnalyticsBTTypeConversionPersistenceConfig> analyticsTypeConfigs = buildTypeConversionConfigsListToUpdate(configWithTypeConversionConfigs, configFromDbAfterUpdate);
        long accountId = contextService.getCurrentAccountId();
        long applicationId = configWithTypeConversionConfigs.getApplicationId();
        return updateBTTypeConversionConfig(analyticsTypeConfigs, applicationId, configIdsToBeDeleted, accountId);
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<AnalyticsBTTypeConversionPersistenceConfig> updateBTTypeConversionConfigs(HTTPRequestDataGathererConfig configWithTypeConversionConfigs, HTTPRequestDataGathererConfig configFromDbAfterUpdate,
                                                                                          HTTPRequestDataGathererConfig configFromDbBeforeUpdate) throws ServerException {
        // HTTP variant. Because keys embed the display name, renaming a parameter puts its old key
        // in the delete list.
        List<String> configIdsToBeDeleted = extractAnalyticsConfigIdsToBeDeleted(configFromDbBeforeUpdate, configFromDbAfterUpdate);
        List<AnalyticsBTTypeConversionPersistenceConfig> typeConfigs = buildTypeConversionConfigsListToUpdate(configWithTypeConversionConfigs, configFromDbAfterUpdate);
        long accountId = contextService.getCurrentAccountId();
        long applicationId = configWithTypeConversionConfigs.getApplicationId();
        return updateBTTypeConversionConfig(typeConfigs, applicationId, configIdsToBeDeleted, accountId);
    }

    private List<AnalyticsBTTypeConversionPersistenceConfig> updateBTTypeConversionConfig(List<AnalyticsBTTypeConversionPersistenceConfig> newOrUpdatedConfigs, long applicationId,
                                                                                       List<String> configIdsToBeDeleted, long accountId) throws ServerException {
        List<AnalyticsBTTypeConversionPersistenceConfig> updatedConfigsList = Collections.emptyList();
        long now = ClockUtils.getCurrentTime();
        // Creates and updates run first, so a validation failure there stops the call before
        // anything is deleted.
        if (!newOrUpdatedConfigs.isEmpty()) {
            updatedConfigsList = createNewConfigsAndUpdateIfExisting(newOrUpdatedConfigs, accountId);
        }

        // The change timestamp moves exactly once either way: inside deleteBTTypeConversionConfigs
        // when keys are removed, or directly here otherwise.
        if (!configIdsToBeDeleted.isEmpty()) {
            deleteBTTypeConversionConfigs(configIdsToBeDeleted, applicationId, accountId);
        } else {
            this.timestampConfigDao.createOrUpdateAnalyticsBTTypeConfigChangeTimestamp(applicationId, accountId, now);
        }

        return updatedConfigsList;
    }

    private void deleteBTTypeConversionConfigs(List<String> apmConfigIds, long applicationId, long accountId) throws IllegalObjectStateException {
        long now = ClockUtils.getCurrentTime();
        // The change time is stamped before the delete, and both run in the caller's transaction.
        this.timestampConfigDao.createOrUpdateAnalyticsBTTypeConfigChangeTimestamp(applicationId, accountId, now);
        this.persistenceConfigDao.delete(apmConfigIds, applicationId, accountId);
    }

    // Builds the type configs to save for the method configs in the request. A method without a
    // type config gets a TYPE_DEFAULT placeholder, which createNewConfigsAndUpdateIfExisting later
    // skips. Each config then takes the stored id of the method with the same name, and names
    // missing from the stored config are dropped.
    private List<AnalyticsBTTypeConversionPersistenceConfig> buildTypeConversionConfigsListToUpdate(POJODataGathererConfig configWithTypeConversionConfigs, POJODataGathererConfig configFromDb) {
        List<AnalyticsBTTypeConversionPersistenceConfig> configsToBeUpdated = new ArrayList<>();
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> nameToTypeConfig = new HashMap<>();

        for (MethodInvocationDataGathererConfig methodInvocationDataGathererConfig : configWithTypeConversionConfigs.getMethodDataGathererConfigs()) {
            String name = methodInvocationDataGathererConfig.getName();
            AnalyticsBTTypeConversionPersistenceConfig analyticsTypeConfig = methodInvocationDataGathererConfig.getAnalyticsTypeConfig();
            if (analyticsTypeConfig == null) {
                long applicationId = configWithTypeConversionConfigs.getApplicationId();
                nameToTypeConfig.put(name, buildDefaultTypeConfig(name, applicationId, CONFIG_TYPE_MIDC));
            } else {
                nameToTypeConfig.put(name, analyticsTypeConfig);
            }
        }

        // Stored method names must be unique, because toMap throws IllegalStateException on a
        // duplicate key.
        Map<String, Long> nameToId = Arrays.stream(configFromDb.getMethodDataGathererConfigs())
                .collect(Collectors.toMap(MethodInvocationDataGathererConfig::getName, APersistentObject::getId));

        // Iteration follows HashMap order, so the result is not in request order.
        for (String name : nameToTypeConfig.keySet()) {
            if (nameToId.containsKey(name)) {
                String configId = Long.toString(nameToId.get(name));
                AnalyticsBTTypeConversionPersistenceConfig typeConfig = nameToTypeConfig.get(name);
                if (typeConfig != null) {
                    typeConfig.setApmConfigId(configId);
                    configsToBeUpdated.add(typeConfig);
                }
            }
        }

        return configsToBeUpdated;
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBTTypeConversionConfigs(POJODataGathererConfig config) throws ServerException {
        // Deletes the type configs of every method config, keyed by id. Unlike the HTTP variant,
        // this proceeds, and stamps the change time, even when the list is empty.
        MethodInvocationDataGathererConfig[] midcConfigs = config.getMethodDataGathererConfigs();
        List<String> apmConfigIds = new ArrayList<>();
        for (MethodInvocationDataGathererConfig midcObj : midcConfigs) {
            apmConfigIds.add(String.valueOf(midcObj.getId()));
        }

        long currentAccountId = contextService.getCurrentAccountId();
        deleteBTTypeConversionConfigs(apmConfigIds, config.getApplicationId(), currentAccountId);
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBTTypeConversionConfigs(HTTPRequestDataGathererConfig config) throws ServerException {
        // Keys are rebuilt from the gatherer id and each display name. With no parameters, nothing
        // is stamped or deleted.
        HTTPRequestParameter[] httpReqParams = config.getRequestParameters();
        List<String> apmConfigIds = new ArrayList<>();
        for (HTTPRequestParameter httpReqObj : httpReqParams) {
            String configId = generateApmConfigId(config.getId(), httpReqObj.getDisplayName());
            apmConfigIds.add(configId);
        }

        if(!apmConfigIds.isEmpty()) {
            deleteBTTypeConversionConfigs(apmConfigIds, config.getApplicationId(), contextService.getCurrentAccountId());
        }
    }

    // Computes a set difference of keys: before [11, 12, 13] and after [12, 13, 14] leave [11] to
    // delete. For either gatherer class the before list is a new ArrayList, so removeAll changes
    // neither config.
    private List<String> extractAnalyticsConfigIdsToBeDeleted(ADataGathererConfig configBeforeUpdate, ADataGathererConfig configAfterUpdate) {
        List<String> apmConfigIdsToBeDeleted = extractConfigIdsFromADataGathererConfig(configBeforeUpdate);
        List<String> apmConfigIdsAfterUpdate = extractConfigIdsFromADataGathererConfig(configAfterUpdate);
        apmConfigIdsToBeDeleted.removeAll(apmConfigIdsAfterUpdate);

        return apmConfigIdsToBeDeleted;
    }

    // Dispatches on the runtime class. Any other data gatherer class has no keys.
    private List<String> extractConfigIdsFromADataGathererConfig(ADataGathererConfig aDataGathererConfig) {
        if (aDataGathererConfig instanceof HTTPRequestDataGathererConfig) {
            return extractConfigIdsFromDataGathererConfig((HTTPRequestDataGathererConfig) aDataGathererConfig);
        } else if (aDataGathererConfig instanceof POJODataGathererConfig) {
            return extractConfigIdsFromDataGathererConfig((POJODataGathererConfig) aDataGathererConfig);
        } else {
            return Collections.emptyList();
        }
    }

    // Method config keys are the stored ids as strings, the same form used when they were created.
    private List<String> extractConfigIdsFromDataGathererConfig(POJODataGathererConfig pojoDataGathererConfig) {
        MethodInvocationDataGathererConfig[] midcConfigs = pojoDataGathererConfig.getMethodDataGathererConfigs();
        List<String> configIds = new ArrayList<>(midcConfigs.length);
        for (MethodInvocationDataGathererConfig methodInvocationDataGathererConfig : midcConfigs) {
            String apmConfigId = String.valueOf(methodInvocationDataGathererConfig.getId());
            configIds.add(apmConfigId);
        }

        return configIds;
    }

    // Keys are built exactly as at creation, so they match stored configs; for example, id 42 and
    // 'q' give '42_q'.
    private List<String> extractConfigIdsFromDataGathererConfig(HTTPRequestDataGathererConfig httpRequestDataGathererConfig) {
        long id = httpRequestDataGathererConfig.getId();
        HTTPRequestParameter[] httpConfigs = httpRequestDataGathererConfig.getRequestParameters();
        List<String> configIds = new ArrayList<>(httpConfigs.length);
        for (HTTPRequestParameter httpConfig : httpConfigs) {
            String apmConfigId = generateApmConfigId(id, httpConfig.getDisplayName());
            configIds.add(apmConfigId);
        }

        return configIds;
    }

    // Works like the method config variant but matches by display name, with each key built from
    // the stored gatherer id. A name missing from the stored parameters is dropped, and duplicate
    // stored display names make toMap throw.
    private List<AnalyticsBTTypeConversionPersistenceConfig> buildTypeConversionConfigsListToUpdate(HTTPRequestDataGathererConfig configWithTypeConversionConfigs, HTTPRequestDataGathererConfig configFromDb) {
        long id = configFromDb.getId();
        List<AnalyticsBTTypeConversionPersistenceConfig> configsToBeUpdated = new ArrayList<>();
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> nameToTypeConfig = new HashMap<>();
        for (HTTPRequestParameter httpRequestParameter : configWithTypeConversionConfigs.getRequestParameters()) {
            String name = httpRequestParameter.getDisplayName();
            AnalyticsBTTypeConversionPersistenceConfig analyticsTypeConfig = httpRequestParameter.getAnalyticsTypeConfig();
            if (analyticsTypeConfig == null) {
                long applicationId = configWithTypeConversionConfigs.getApplicationId();
                nameToTypeConfig.put(name, buildDefaultTypeConfig(name, applicationId, CONFIG_TYPE_PARAM));
            } else {
                nameToTypeConfig.put(name, analyticsTypeConfig);
            }
        }

        Map<String, String> nameToId = Arrays.stream(configFromDb.getRequestParameters())
                .collect(Collectors.toMap(HTTPRequestParameter::getDisplayName,
                        config -> generateApmConfigId(id, config.getDisplayName())
                ));

        for (String name : nameToTypeConfig.keySet()) {
            if (nameToId.containsKey(name)) {
                String configId = nameToId.get(name);
                AnalyticsBTTypeConversionPersistenceConfig typeConfig = nameToTypeConfig.get(name);
                if (typeConfig != null) {
                    typeConfig.setApmConfigId(configId);
                    configsToBeUpdated.add(typeConfig);
                }
            }
        }

        return configsToBeUpdated;
    }

    // Runs validation first. It then skips blank and TYPE_DEFAULT types, creates configs with id 0
    // under the current account, and updates the rest by id. Results keep input order, minus the
    // skipped entries.
    private List<AnalyticsBTTypeConversionPersistenceConfig> createNewConfigsAndUpdateIfExisting(List<AnalyticsBTTypeConversionPersistenceConfig> configsToBeUpdated, long accountId) throws ServerException {
        if (configsToBeUpdated.isEmpty()) {
            return Collections.emptyList();
        }

        List<AnalyticsBTTypeConversionPersistenceConfig> updatedConfigsList = new ArrayList<>();

        verifyConfigsWithSameDisplayNameHaveSameFieldType(configsToBeUpdated, accountId);
        configsToBeUpdated.forEach((AnalyticsBTTypeConversionPersistenceConfig typeConversionConfigDto) -> {
            try {
                //Not creating default configs.
                String fieldType = typeConversionConfigDto.getFieldType();
                if (StringUtils.isNotBlank(fieldType) && !fieldType.equals(TYPE_DEFAULT)) {
                    AnalyticsBTTypeConversionPersistenceConfig config;
                    if (typeConversionConfigDto.getId() == 0) { //new config creation
                        typeConversionConfigDto.setAccountId(accountId);
                        config = this.persistenceConfigDao.create(typeConversionConfigDto);
                    } else { //existing config updating
                        config = this.persistenceConfigDao.update(typeConversionConfigDto);
                    }

                    updatedConfigsList.add(config);
                }
            } catch (ServerException e) {
                throw Throwables.propagate(e);
            }
        });

        return updatedConfigsList;
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<String, AnalyticsBTTypeConversionPersistenceConfig> getBTTypeConversionConfigsByConfigType(String configType, long applicationId) throws UnauthorizedAccessException {
        return this.persistenceConfigDao.getAllConfigsByType(configType, applicationId, contextService.getCurrentAccountId());
    }

    @PermitAll
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<String, AnalyticsBTTypeConversionPersistenceConfig> getBTTypeConversionConfigsByApmConfigId(List<String> apmConfigIds) throws UnauthorizedAccessException {
        return this.persistenceConfigDao.getConfigsWithApmConfigIds(apmConfigIds, contextService.getCurrentAccountId());
    }

    // Across all active applications of the account, maps the id of each analytics-enabled method
    // config whose name is in displayNames to that name. The ids match the keys of POJO type
    // configs.
    @Override
    public Map<String, String> fetchMidcApmConfigIdToDisplayNames(List<String> displayNames) throws UnauthorizedAccessException {
        Collection<Long> appIds = this.appMgr.getAllActiveApplicationIdsForAccount(contextService.getCurrentAccountId());

        // Application ids are written into the SQL text, while display names are bound as a
        // parameter.
        String queryString = GET_ANALYTICS_MIDC_CONFIGS_FOR_ALL_APPS_AND_DISPLAY_NAMES.replaceFirst(":applicationIds", StringUtils.join(appIds, ", "));
        Query query = getEntityManager().createNativeQuery(queryString);
        query.setParameter("displayNames", displayNames);
        // With COMMIT flush mode, the provider need not flush pending changes before the query
        // runs, so edits not yet flushed in this transaction may be missing from the result.
        query.setFlushMode(FlushModeType.COMMIT);

        List<Object[]> results = query.getResultList();
        Map<String, String> apmConfigIdToDisplayName = new HashMap<>(results.size());
        for (Object result : results) {
            Object[] row = (Object[]) result;
            String displayName = (String) row[0];
            // The id column is read as an Integer and stored as a string key. A name shared by
            // several configs appears once for each id.
            Integer apmConfigId = (Integer) row[1];
            apmConfigIdToDisplayName.put(apmConfigId.toString(), displayName);
        }

        return apmConfigIdToDisplayName;
    }

    @Override
    public Map<String, String> fetchHttpApmConfigIdToDisplayNames() throws UnauthorizedAccessException {
        // Collects every analytics-enabled HTTP data gatherer of the account's active applications
        // and turns each row's parameter column into keys. Rows whose column is null add nothing.
        Collection<Long> appIds = this.appMgr.getAllActiveApplicationIdsForAccount(contextService.getCurrentAccountId());
        Map<String, String> apmConfigIdToDisplayName = new HashMap<>();
        String queryString = GET_ANALYTICS_HTTP_CONFIGS_FOR_ALL_APPS.replaceFirst(":applicationIds", StringUtils.join(appIds, ", "));
        Query query = getEntityManager().createNativeQuery(queryString);
        query.setFlushMode(FlushModeType.COMMIT);

        List<Object[]> results = query.getResultList();
        for (Object result : results) {
            Object[] row = (Object[]) result;
            Integer id = (Integer) row[0];
            String displayNamesString = (String) row[1];
            if (displayNamesString != null) {
                apmConfigIdToDisplayName.putAll(buildApmConfigIdToDisplayNameForHttpRequestConfigs(id, displayNamesString));
            }
        }

        return apmConfigIdToDisplayName;
    }

    @Override
    public AnalyticsEnabledInfo[] getAllVisibleApplicationsWithAnalyticsEnabledInfo() throws ServerException {
        // Returns one entry per visible application, in the order received. An application without
        // an enabled application-level APP_AGENT row counts as disabled.
        List<AnalyticsEnabledInfo> analyticsEnabledInfo = new ArrayList<>();
        Application[] applications = appMgr.getAllVisibleApplicationsForAnalyticsConfiguration();
        // With no applications, an empty array is returned without running the query.
        if (applications.length == 0) {
            return analyticsEnabledInfo.toArray(new AnalyticsEnabledInfo[0]);
        }

        List<Long> applicationIds = Arrays.stream(applications)
                .map(APersistentObject::getId)
                .collect(Collectors.toList());

        Map<Long, Boolean> applicationsAnalyticsEnabledInfo = fetchAnalyticsEnabledInfo(applicationIds);
        for (Application application : applications) {
            analyticsEnabledInfo.add(
                    new AnalyticsEnabledInfo(application.getName(),
                            application.getId(),
                            applicationsAnalyticsEnabledInfo.getOrDefault(application.getId(), false)));
        }

        return analyticsEnabledInfo.toArray(new AnalyticsEnabledInfo[analyticsEnabledInfo.size()]);
    }

    @Override
    public Application[] getAllVisibleAnalyticsEnabledApplications() throws ServerException {
        // Keeps only visible applications whose application-level APP_AGENT config is enabled, in
        // their original order; an empty input is returned as is.
        Application[] applications = appMgr.getAllVisibleApplicationsForAnalyticsConfiguration();
        if (applications.length == 0) {
            return applications;
        }

        List<Long> applicationIds = Arrays.stream(applications)
                .map(APersistentObject::getId)
                .collect(Collectors.toList());

        Map<Long, Boolean> applicationsAnalyticsEnabledInfo = fetchAnalyticsEnabledInfo(applicationIds);
        return Arrays.stream(applications)
                .filter(app -> applicationsAnalyticsEnabledInfo.getOrDefault(app.getId(), false))
                .toArray(Application[]::new);
    }

    // Maps application id to the enabled flag returned by the native query. A null list gives an
    // empty map, and ids without a row are left absent, which the callers read as false.
    private Map<Long, Boolean> fetchAnalyticsEnabledInfo(List<Long> applicationIds) {
        Map<Long, Boolean> appsAnalyticsStatus = new HashMap<>();
        if (applicationIds == null) {
            return appsAnalyticsStatus;
        }

        String queryString = GET_ANALYTICS_ENABLED_CONFIG_FOR_ALL_APPS.replaceFirst(":applicationIds", StringUtils.join(applicationIds, ", "));
        Query query = getEntityManager().createNativeQuery(queryString);
        query.setFlushMode(FlushModeType.COMMIT);
        List<Object[]> results = query.getResultList();
        for(Object result : results) {
            Object [] row = (Object[]) result;
            // The id is parsed from its string form, so any numeric type the driver returns works;
            // the enabled column is cast to Boolean.
            appsAnalyticsStatus.put(Long.valueOf(row[0].toString()), (Boolean) row[1]);
        }

        return appsAnalyticsStatus;
    }

    @Override
    public void setClientProvider(IAnalyticsClientProvider clientProvider) {
        this.clientProvider = clientProvider;
    }

    // Checks every new field name against the types already known for it. A single
    // IllegalArgumentException lists all conflicts found.
    private void verifyConfigsWithSameDisplayNameHaveSameFieldType(List<AnalyticsBTTypeConversionPersistenceConfig> typeConversionConfigs, long accountId) throws ServerException {
        // Duplicate names among the new configs keep the first type seen. For example, two
        // 'amount' entries typed TYPE_NUM then TYPE_STRING are checked as TYPE_NUM.
        Map<String, String> newDisplayNameToFieldType = typeConversionConfigs.stream()
                .collect(Collectors.toMap(AnalyticsBTTypeConversionConfig::getFieldName, AnalyticsBTTypeConversionConfig::getFieldType, (key1, key2) -> key1));

        String configType = extractConfigType(typeConversionConfigs);
        // Known types are merged in three steps. First come types stored for this config type in
        // the account, then TYPE_DEFAULT for names of existing gatherer configs without a stored
        // type, then event service types, which override both.
        Map<String, String> existingDisplayNameToFieldType = this.persistenceConfigDao.getDisplayNameToFieldTypeOfExistingConfigs(configType, accountId);
        Map<String, String> apmConfigIdToDisplayName = fetchApmConfigIdsToDisplayNamesOfExistingConfigs(typeConversionConfigs);
        apmConfigIdToDisplayName.values().forEach(name -> existingDisplayNameToFieldType.computeIfAbsent(name, key -> TYPE_DEFAULT));


        Map<String, String> fieldNameToTypeFromEventSvc;
        try {
            fieldNameToTypeFromEventSvc = fetchFieldNameToTypeFromEventService(configType);
        } catch (Exception e) {
            // If the event service can't be read, the save is refused with a RuntimeException; the
            // check is never skipped.
            throw new RuntimeException("We are unable to perform additional validations because we were unable to fetch field name and type information from the Event Service", e);
        }

        existingDisplayNameToFieldType.putAll(fieldNameToTypeFromEventSvc);

        boolean conflictingTypesFound = false;
        StringBuilder builder = new StringBuilder();
        builder.append("Configuration could not be saved due to the following conflict(s):\n");

        for (Map.Entry<String, String> entry : newDisplayNameToFieldType.entrySet()) {
            String newDisplayName = entry.getKey();
            String newFieldType = entry.getValue();
            // A name never seen before cannot conflict.
            if (!existingDisplayNameToFieldType.containsKey(newDisplayName)) {
                continue;
            }

            String existingFieldType = existingDisplayNameToFieldType.get(newDisplayName);
            // A blank new type is compared as TYPE_DEFAULT.
            if (StringUtils.isBlank(newFieldType)) {
                newFieldType = TYPE_DEFAULT;
            }

            // Example: an existing 'amount' of TYPE_NUM conflicts with a new TYPE_STRING or
            // TYPE_DEFAULT, while TYPE_DEFAULT against TYPE_DEFAULT only logs a warning.
            if (!newFieldType.equals(existingFieldType)) {
                conflictingTypesFound = true;
                String fieldTypeConflictMessage = String.format("Field with name [%s] already present with type [%s] which conflicts with type [%s]\n", newDisplayName, existingFieldType, newFieldType);
                builder.append(fieldTypeConflictMessage);
            } else if (newFieldType.equals(TYPE_DEFAULT)) {
                log.warn("Not able to exactly confirm if existing field [{}] with type [{}] is compatible with existing field with same name and type [{}]",
                        newDisplayName, newFieldType, existingFieldType);
            }
        }

        // Thrown after the loop, so every conflict is reported together.
        if (conflictingTypesFound) {
            throw new IllegalArgumentException(builder.toString());
        }

    }

    // Fetches all BT field definitions using the account's global name and access key, keeps those
    // matching configType, and maps each field name to its type tag. toMap throws
    // IllegalStateException if two kept definitions share a name.
    private Map<String, String> fetchFieldNameToTypeFromEventService(String configType) throws ServerException {
        final AccountProto.Account currentAccountProto = contextService.getCurrentAccountProto();
        String globalAccountName = currentAccountProto.getGlobalAccountName();
        String accessKey = currentAccountProto.getAccessKey();
        List<FieldDefinition> btFieldDefinitions = clientProvider.getAnalyticsDataTransferClient().getBTFieldDefinitions(globalAccountName, accessKey);
        return btFieldDefinitions.stream()
                .filter(buildPredicateForConfigType(configType))
                .collect(Collectors.toMap(FieldDefinition::getFieldName, def -> convertToTypeConversionFieldType(def.getFieldType())));
    }

    // The first config's type stands for the whole list; a null or empty list yields the empty
    // string.
    private String extractConfigType(List<AnalyticsBTTypeConversionPersistenceConfig> typeConfigs) {
        String configType = "";
        if (typeConfigs != null && typeConfigs.size() > 0) {
            AnalyticsBTTypeConversionPersistenceConfig typeConfig = typeConfigs.get(0);
            configType = typeConfig.getConfigType();
        }

        return configType;
    }

    // ArrayEncoder splits the encoded column, and the loop reads every second element, starting at
    // index 1, as a display name. For example, elements [a, b, c, d] with id 9 give the keys '9_b'
    // and '9_d'.
    private Map<String, String> buildApmConfigIdToDisplayNameForHttpRequestConfigs(long id, String displayNamesString) {
        String[] strs = ArrayEncoder.safeStringToStringArray(displayNamesString);
        Map<String, String> apmConfigIdToDisplayName = new HashMap<>();
        for (int i = 0; i < strs.length; i+=2) {
            String displayName = strs[i+1];
            String configId = generateApmConfigId(id, displayName);
            apmConfigIdToDisplayName.put(configId, displayName);
        }

        return apmConfigIdToDisplayName;
    }

    // Example: id 42 and display name 'userId' give '42_userId'. A null name becomes '42_null'
    // through string concatenation.
    @VisibleForTesting
    static String generateApmConfigId(long id, String displayName) {
        return id + ABM_CONFIG_ID_SEPARATOR + displayName;
    }

    // STRING and DATE map to TYPE_STRING, BOOLEAN maps to TYPE_BOOLEAN, and DOUBLE, FLOAT, LONG
    // and INTEGER map to TYPE_NUM. Any other field type falls back to TYPE_DEFAULT.
    private static String convertToTypeConversionFieldType(FieldType fieldType) {
        switch (fieldType) {
            case STRING:
            case DATE:
                return TYPE_STRING;
            case BOOLEAN:
                return TYPE_BOOLEAN;
            case DOUBLE:
            case FLOAT:
            case LONG:
            case INTEGER:
                return TYPE_NUM;
            default:
                return TYPE_DEFAULT;
        }
    }

    // MIDC keeps user data record fields. PARAM keeps HTTP fields whose parents are exactly
    // segments, httpData, parameters, in that order; for example, parents [segments, httpData]
    // fail the count check. An unknown type throws while the predicate is built, before any
    // definition is tested.
    private static Predicate<FieldDefinition> buildPredicateForConfigType(String configType) {
        switch (configType) {
            case CONFIG_TYPE_MIDC:
                return (def) -> def.getCategory().equals(FieldCategory.USER_DATA_RECORD);
            case CONFIG_TYPE_PARAM:
                return (def) -> {
                    if(!def.getCategory().equals(FieldCategory.HTTP)) {
                        return false;
                    }

                    List<FieldInfo> fieldParents = def.getParents();
                    int parentsCount = fieldParents == null ? 0 : fieldParents.size();
                    if(parentsCount != HTTP_PARAM_PARENTS.length) {
                        return false;
                    }

                    for (int i=0;i<parentsCount;i++) {
                        if(!fieldParents.get(i).getFieldName().equals(HTTP_PARAM_PARENTS[i])) {
                            return false;
                        }
                    }

                    return true;
                };
            default:
                throw new IllegalArgumentException("Unknown config type [" + configType + "]");
        }
    }

    // Builds a TYPE_DEFAULT placeholder for a name that has no type choice; saving skips it.
    private AnalyticsBTTypeConversionPersistenceConfig buildDefaultTypeConfig(String name, Long applicationId, String configType) {
        return new AnalyticsBTTypeConversionPersistenceConfig(name, TYPE_DEFAULT, applicationId, configType, null);
    }

    // Each setter replaces an injected collaborator directly, so later calls on this instance use
    // the given object.
    public void setAcctConfigMgr(IAccountConfigurationManagerInternal acctConfigMgr) {
        this.acctConfigMgr = acctConfigMgr;
    }

    public void setAppMgr(IApplicationManagerInternal appMgr) {
        this.appMgr = appMgr;
    }

    public void setConfigMgr(IConfigurationManagerInternal configMgr) {
        this.configMgr = configMgr;
    }

    public void setAnalyticsFeatureManager(IAnalyticsFeatureManager analyticsFeatureManager) {
        this.analyticsFeatureManager = analyticsFeatureManager;
    }

    public void setContextService(ControllerRequestContextService contextService) {
        this.contextService = contextService;
    }

    public void setTimestampConfigDao(IAnalyticsBTTypeConversionTimestampConfigDao timestampConfigDao) {
        this.timestampConfigDao = timestampConfigDao;
    }

    public void setPersistenceConfigDao(IAnalyticsBTTypeConversionPersistenceConfigDao persistenceConfigDao) {
        this.persistenceConfigDao = persistenceConfigDao;
    }
}
