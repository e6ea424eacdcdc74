package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.IApplicationService;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestParameter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDataGathererConfigManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsBTTypeConfigManager;
import com.fenvetra.ee.controller.beans.manage.bt.BtEntityService;
import com.fenvetra.ee.controller.entity.ADataGathererConfigEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.HTTPRequestDataGathererConfigEntity;
import com.fenvetra.ee.controller.entity.POJODataGathererConfigEntity;
import com.fenvetra.ee.controller.entity.SQLDataGathererConfigEntity;
import com.fenvetra.ee.rest.controller.request.DataGathererConfigs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.apache.commons.lang.ArrayUtils;

/**
 * WARNING: Since multiple beans will be accessing / using this bean, it is important to ensure that whenever a new
 * method is added, it should not have the default transaction attribute. It should be explicitly defined, since the
 * caller does matter in situations whether we might need a new EntityManager or no.
 *
 */
@Stateless
@Local({IDataGathererConfigManager.class, IDataGathererConfigManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class DataGathererConfigManagerBean extends AControllerSessionBean
        implements IDataGathererConfigManagerInternal {

    // Selects only ids. Because the query is on the abstract entity, it returns configs of every
    // subtype that are flagged to attach to newly discovered business transactions and are enabled
    // for APM, analytics or both.
    private final static String DEFAULT_DATA_GATHERER_CONFIGS =
            "select e.id from ADataGathererConfigEntity e where e.application.id = :applicationId and " +
                    "e.attachToNewDiscoveredBTs = true and (e.enabledForApm = true or e.enabledForAnalytics = true)";
    // Query templates: <dataGathererConfigEntityType> is a textual placeholder that
    // getAllDataGathererConfigsOfType and getAllDataGathererConfigNamesOfType replace with the
    // concrete entity's simple class name, since JPQL cannot bind an entity name as a parameter.
    // The APM variants filter on enabledForApm and the analytics variants on enabledForAnalytics.
    private final static String GET_ALL_APM_DATA_GATHERER_CONFIGS_OF_TYPE =
            "select e from <dataGathererConfigEntityType> e where e.application.id = :applicationId and " +
            "e.enabledForApm = true";
    private final static String GET_ALL_ANALYTICS_DATA_GATHERER_CONFIGS_OF_TYPE =
            "select e from <dataGathererConfigEntityType> e where e.application.id = :applicationId and " +
                    "e.enabledForAnalytics = true";
    // Name-only variants, run through getAllDataGathererConfigNamesOfType, so the result is a list
    // of strings rather than entities.
    private final static String GET_ALL_APM_DATA_GATHERER_CONFIG_NAMES_OF_TYPE =
            "select e.name from <dataGathererConfigEntityType> e where e.application.id = :applicationId and " +
            "e.enabledForApm = true";
    private final static String GET_ALL_ANALYTICS_DATA_GATHERER_CONFIG_NAMES_OF_TYPE =
            "select e.name from <dataGathererConfigEntityType> e where e.application.id = :applicationId and " +
                    "e.enabledForAnalytics = true";
    // Used only for the SQL part of getAllApmDataGathererConfigs, so a SQL config enabled only for
    // analytics still lands in the APM cache.
    private final static String GET_ALL_APM_OR_ANALYTICS_DATA_GATHERER_CONFIGS_OF_TYPE =
            "select e from <dataGathererConfigEntityType> e where e.application.id = :applicationId and " +
            "(e.enabledForApm = true or e.enabledForAnalytics = true)";

    // Idle lifetime for analytics cache entries. expireAfterAccess drops an application's entry
    // five minutes after its last read or write, and the next get then reloads it through the
    // loader.
    private static final int CACHE_EXPIRATION_PERIOD_IN_MIN = 5;

    // Joins an HTTP data gatherer id and a parameter display name into the key that links a
    // request parameter to its analytics type-conversion config, e.g. 17 and "userId" give
    // "17_userId".
    private static final String APM_CONFIG_ID_SEPERATOR = "_";

    // Per-type helpers built in postConstruct rather than injected. They share this bean's session
    // context, application manager, identity manager, audit log and application service, and they
    // do the actual persistence for their config kind.
    private POJODataGathererConfigManagerBean pojoConfigMgr;
    private HTTPRequestDataGathererConfigManagerBean httpConfigMgr;
    private SQLDataGathererConfigManagerBean sqlConfigMgr;

    private static Logger logger = Logger.getLogger(DataGathererConfigManagerBean.class.getName());

    // Owns the per-application data gatherer timestamp that every cache freshness decision here
    // reads, and lists the active applications walked by refreshCaches.
    @EJB
    private IApplicationManagerInternal appMgr;

    @Inject
    private IMetadataCache entityCache;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    private IApplicationService applicationService;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    /**
     * In-JVM cache of APM data gatherer configs together with their latest modified timestamp.
     * Key is app ID.
     */
    private static final ConcurrentHashMap<Long, TimestampedObject> dgMap = new ConcurrentHashMap<>();

    // Shared by all bean instances: it is static, built once in postConstruct, and volatile so
    // that the unsynchronized null test there sees either null or a fully built cache. Keyed by
    // application id; each value holds the analytics-enabled configs together with the timestamp
    // they were loaded at.
    private static volatile LoadingCache<Long, TimestampedObject<DataGathererConfigs>> analyticsDataGathererConfigCache;

    // Resolves business transactions by id within an account when configs are attached to or
    // removed from them.
    @Inject
    private BtEntityService btEntityService;

    // Stores the analytics BT type-conversion configs that are created, updated, deleted and
    // looked up alongside POJO and HTTP configs; no SQL config path in this class calls it.
    @EJB
    private IAnalyticsBTTypeConfigManager abtTypeConfigMgr;

    @Override
    public void postConstruct() {
        // Runs first so the inherited context and identityManager are set before they are handed
        // to the helpers below.
        super.postConstruct();
        this.pojoConfigMgr = new POJODataGathererConfigManagerBean(context, appMgr, identityManager, auditLogService, applicationService);
        this.httpConfigMgr = new HTTPRequestDataGathererConfigManagerBean(context, appMgr, identityManager, auditLogService, applicationService);
        this.sqlConfigMgr = new SQLDataGathererConfigManagerBean(context, appMgr, identityManager, auditLogService, applicationService);

        // Double-checked locking: the outer test avoids taking the class lock on every bean
        // construction, and the inner test stops two instances that both passed the outer test
        // from each building a cache.
        if(analyticsDataGathererConfigCache == null) {
            synchronized (DataGathererConfigManagerBean.class) {
                if (analyticsDataGathererConfigCache == null) {
                    analyticsDataGathererConfigCache =
                            CacheBuilder.newBuilder()
                                    .expireAfterAccess(CACHE_EXPIRATION_PERIOD_IN_MIN, TimeUnit.MINUTES)
                                    .build(new CacheLoader<Long, TimestampedObject<DataGathererConfigs>>() {
                                        @Override
                                        public TimestampedObject<DataGathererConfigs> load(Long appId) {
                                            // The anonymous loader keeps a reference to the bean
                                            // instance that built the cache, so every miss loaded
                                            // through get runs loadAnalyticsDataGathererConfigs on
                                            // that instance.
                                            return loadAnalyticsDataGathererConfigs(appId);
                                        }
                                    });
                }
            }
        }
    }

    /*
     * POJO Configuration stuff below
     */

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public POJODataGathererConfig createPOJODataGathererConfig(POJODataGathererConfig pojoDataGathererConfig,
                                                               long... btIds) throws ObjectAlreadyExistsException,
            IllegalObjectStateException, ServerException {

        // Permission is checked against the application id named in the request DTO before
        // anything is written.
        this.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                pojoDataGathererConfig.getApplicationId()), PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);

        long applicationId = pojoDataGathererConfig.getApplicationId();
        // Bumping the application's timestamp makes the next refresh see a mismatch against the
        // cached timestamp and rebuild this application's cached configs.
        this.updateDataGathererConfigTimestamp(applicationId);

        // The entity, not a DTO, is needed here so it can be attached to the given business
        // transactions; a null btIds array attaches nothing.
        POJODataGathererConfigEntity entity = pojoConfigMgr._createEntity(pojoDataGathererConfig);
        applyDataGathererConfigToBusinessTransactions(entity, btIds);

        // Converted after creation and BT attachment, so this DTO carries the stored ids that the
        // analytics conversion configs are keyed on.
        POJODataGathererConfig configToReturn = entity.toDTO();

        // Conversion configs are created only when the request asks for analytics. They are built
        // from both the request and the stored DTO, then merged onto the stored DTO's method
        // configs by id.
        if (pojoDataGathererConfig.isEnabledForAnalytics()) {
            List<AnalyticsBTTypeConversionPersistenceConfig> btTypeConversionConfig =
                    this.abtTypeConfigMgr.createBTTypeConversionConfigs(pojoDataGathererConfig, configToReturn);
            populateWithAnalyticsBTTypeConversionConfigs(btTypeConversionConfig, configToReturn);
        }

        return configToReturn;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deletePOJODataGathererConfig(long id) throws ObjectNotFoundException, ServerException {
        // The entity is loaded before the permission check because the application id comes from
        // the stored entity, not from the caller.
        POJODataGathererConfigEntity entity = pojoConfigMgr.getConfigEntity(id, true);
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                entity.getApplication().getId()), PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);
        // The DTO is taken before the delete so the analytics cleanup below still has the config's
        // data once the entity is gone.
        POJODataGathererConfig pojoConfig = entity.toDTO();
        this.updateDataGathererConfigTimestamp(entity.getApplication().getId());

        deleteEntitiesHelper.deleteEntities(POJODataGathererConfigEntity.class, Collections.singleton(id), getEntityManager());

        // Only configs that were enabled for analytics have conversion configs to remove.
        if (pojoConfig.isEnabledForAnalytics()) {
            this.abtTypeConfigMgr.deleteBTTypeConversionConfigs(pojoConfig);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllPOJODataGathererConfigNames(long applicationId) throws ServerException {
        return pojoConfigMgr._getAllNamesForApplication(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public POJODataGathererConfig[] getAllPOJODataGathererConfigs(long applicationId) throws ServerException {
        // Conversion configs are attached after loading, so each returned method config carries
        // its analytics type, or null when none exists.
        POJODataGathererConfig[] pojoConfigs = pojoConfigMgr._getAllForApplicationInternal(applicationId);
        fillWithAnalyticsBTTypeConversionConfigsIfPresent(pojoConfigs, applicationId);
        return pojoConfigs;
    }

    // Loads every MIDC-type conversion config of the application in one call, keyed by APM config
    // id. Each method config is then matched by its id as a decimal string, e.g. method config 42
    // picks up the entry under "42".
    private void fillWithAnalyticsBTTypeConversionConfigsIfPresent(POJODataGathererConfig[] pojoConfigs,
                                                                   long applicationId) throws ServerException {
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigsMap =
                this.abtTypeConfigMgr.getBTTypeConversionConfigsByConfigType("MIDC", applicationId);

        for (POJODataGathererConfig pojoObj : pojoConfigs) {
            setBTTypeConversionConfigs(pojoObj.getMethodDataGathererConfigs(), btTypeConfigsMap);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public POJODataGathererConfig getPOJODataGathererConfigById(long id) throws ServerException {
        // A missing id gives null from the helper; the analytics lookup is then skipped and null
        // is returned.
        POJODataGathererConfig pojoDataGathererConfig = pojoConfigMgr._getById(id);
        if (pojoDataGathererConfig != null) {
            updatePOGODataGathererConfigWithAnalyticsDataIfNecessary(pojoDataGathererConfig);
        }

        return pojoDataGathererConfig;
    }

    // Unlike the per-application lookup, this asks the analytics manager only for the ids of this
    // config's method configs. It expects getMethodDataGathererConfigs to return an array, since
    // both helpers below iterate it directly.
    private void updatePOGODataGathererConfigWithAnalyticsDataIfNecessary(
            POJODataGathererConfig pojoDataGathererConfig) throws ServerException {
        MethodInvocationDataGathererConfig[] midcConfigs = pojoDataGathererConfig.getMethodDataGathererConfigs();
        List<String> apmConfigIdList = extractApmConfigIds(midcConfigs);

        Map<String, AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigsMap =
                this.abtTypeConfigMgr.getBTTypeConversionConfigsByApmConfigId(apmConfigIdList);

        setBTTypeConversionConfigs(midcConfigs, btTypeConfigsMap);
    }

    // Sets the analytics type on every method config, null included when the map has no entry, so
    // a value already on the DTO is overwritten. populateWithAnalyticsBTTypeConversionConfigs
    // instead sets only the entries it finds.
    private void setBTTypeConversionConfigs(MethodInvocationDataGathererConfig[] midcs,
                                            Map<String, AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigsMap) {
        for (MethodInvocationDataGathererConfig midcObj : midcs) {
            long id = midcObj.getId();
            String apmConfigId = String.valueOf(id);
            AnalyticsBTTypeConversionPersistenceConfig btTypeConfig = btTypeConfigsMap.get(apmConfigId);
            midcObj.setAnalyticsTypeConfig(btTypeConfig);
        }
    }

    // Produces, in array order, the same decimal-string keys that setBTTypeConversionConfigs looks
    // up.
    private List<String> extractApmConfigIds(MethodInvocationDataGathererConfig[] midcConfigs) {
        List<String> apmConfigIdList = new ArrayList<>();
        for (MethodInvocationDataGathererConfig midcConfig : midcConfigs) {
            long id = midcConfig.getId();
            apmConfigIdList.add(String.valueOf(id));
        }
        return apmConfigIdList;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public POJODataGathererConfig getPOJODataGathererConfigByName(long applicationId, String name)
            throws ServerException {
        // Returns the helper's DTO as is, without the analytics enrichment that
        // getPOJODataGathererConfigById adds.
        return pojoConfigMgr._getByNameForApplication(applicationId, name, false);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public POJODataGathererConfig updatePOJODataGathererConfig(POJODataGathererConfig pojoDataGathererConfig)
            throws ObjectNotFoundException, IllegalObjectStateException, ServerException {

        this.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                pojoDataGathererConfig.getApplicationId()), PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);
        // The stored state is read before _update, so the analytics manager receives the config as
        // it was before the change, together with the request and the updated result.
        POJODataGathererConfig configInDbBeforeUpdate = pojoConfigMgr._getById(pojoDataGathererConfig.getId());
        this.updateDataGathererConfigTimestamp(pojoDataGathererConfig.getApplicationId());
        POJODataGathererConfig configToReturn = pojoConfigMgr._update(pojoDataGathererConfig);

        // Checks the request's flag, not the stored one; when the request has analytics off, no
        // conversion configs are touched here.
        if(pojoDataGathererConfig.isEnabledForAnalytics()) {
            List<AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigs =
                    this.abtTypeConfigMgr.updateBTTypeConversionConfigs(pojoDataGathererConfig, configToReturn,
                            configInDbBeforeUpdate);
            populateWithAnalyticsBTTypeConversionConfigs(btTypeConfigs, configToReturn);
        }

        return configToReturn;
    }

    // Merges freshly created or updated conversion configs onto the method configs by APM config
    // id. Collectors.toMap throws IllegalStateException if two method configs share an id or two
    // conversion configs share an apmConfigId, so the ids must be unique on both sides. Method
    // configs with no matching conversion config keep whatever analytics type they already had.
    private void populateWithAnalyticsBTTypeConversionConfigs(Collection<AnalyticsBTTypeConversionPersistenceConfig> typeConversionConfigs,
                                                              POJODataGathererConfig configsToPopulate) {
        MethodInvocationDataGathererConfig[] midcConfigs = configsToPopulate.getMethodDataGathererConfigs();
        Map<String, MethodInvocationDataGathererConfig> apmConfigIdToMidcConfigs
                = Arrays.stream(midcConfigs).collect(Collectors.toMap(midc -> String.valueOf(midc.getId()), Function.identity()));

        Map<String, AnalyticsBTTypeConversionPersistenceConfig> apmConfigIdBTTypeConversionConfig
                = typeConversionConfigs.stream().collect(Collectors.toMap(AnalyticsBTTypeConversionPersistenceConfig::getApmConfigId,
                Function.identity()));

        for (Map.Entry<String, MethodInvocationDataGathererConfig> entry : apmConfigIdToMidcConfigs.entrySet()) {
            MethodInvocationDataGathererConfig midcConfig = entry.getValue();
            String apmConfigId = entry.getKey();
            AnalyticsBTTypeConversionPersistenceConfig analyticsTypeConfig = apmConfigIdBTTypeConversionConfig.get(apmConfigId);
            if (analyticsTypeConfig != null) {
                midcConfig.setAnalyticsTypeConfig(analyticsTypeConfig);
            }
        }

        configsToPopulate.setMethodDataGathererConfigs(midcConfigs);
    }

    // HTTP counterpart: request parameters are keyed by generateApmConfigId(configId,
    // displayName), e.g. config 17 with parameter "userId" gives "17_userId". Two parameters with
    // the same display name make toMap throw IllegalStateException.
    private void populateWithAnalyticsBTTypeConversionConfigs(Collection<AnalyticsBTTypeConversionPersistenceConfig> typeConversionConfigs,
                                                              HTTPRequestDataGathererConfig configsToPopulate) {
        HTTPRequestParameter[] httpRequestParameters = configsToPopulate.getRequestParameters();
        long httpDataGathererId = configsToPopulate.getId();
        Map<String, HTTPRequestParameter> apmConfigIdToRequestParameter =
                Arrays.stream(httpRequestParameters).collect(Collectors.toMap(param -> generateApmConfigId(httpDataGathererId, param.getDisplayName()),
                        Function.identity()));

        Map<String, AnalyticsBTTypeConversionPersistenceConfig> apmConfigIdBTTypeConversionConfig
                = typeConversionConfigs.stream().collect(Collectors.toMap(AnalyticsBTTypeConversionPersistenceConfig::getApmConfigId,
                Function.identity()));

        for (Map.Entry<String, HTTPRequestParameter> entry : apmConfigIdToRequestParameter.entrySet()) {
            HTTPRequestParameter requestParameter = entry.getValue();
            String apmConfigId = entry.getKey();
            AnalyticsBTTypeConversionPersistenceConfig analyticsTypeConfig = apmConfigIdBTTypeConversionConfig.get(apmConfigId);
            if (analyticsTypeConfig != null) {
                requestParameter.setAnalyticsTypeConfig(analyticsTypeConfig);
            }
        }

        configsToPopulate.setRequestParameters(httpRequestParameters);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void onBeforeDelete(Class<? extends APersistentObject> objectClass, final Set<Long> appIds) throws ServerException {
        // Called before applications are deleted. Only the Application type is accepted, and a
        // null or empty id set is rejected before anything is deleted.
        ConfigObjectListenerHelper.assertType(objectClass, Application.class);

        if (appIds == null || appIds.isEmpty()) {
            throw new IllegalArgumentException("Application object ids cannot be null or empty.");
        }

        // All three kinds of config belonging to the applications are removed, one entity class at
        // a time, through the shared delete helper within the current entity manager.
        deleteEntitiesHelper.deleteEntities(POJODataGathererConfigEntity.class, pojoConfigMgr.getAllEntityIdsForApplications(appIds),
                getEntityManager());
        deleteEntitiesHelper.deleteEntities(HTTPRequestDataGathererConfigEntity.class, httpConfigMgr.getAllEntityIdsForApplications(appIds),
                getEntityManager());
        deleteEntitiesHelper.deleteEntities(SQLDataGathererConfigEntity.class, sqlConfigMgr.getAllEntityIdsForApplications(appIds),
                getEntityManager());

        // Cache eviction waits for a successful transaction completion, so a rollback leaves both
        // caches holding configs that still exist in the database.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // invalidateAll takes the id set as an iterable of keys. In the loop each appId is
                // unboxed and reboxed for remove, which matches the Long keys of dgMap.
                analyticsDataGathererConfigCache.invalidateAll(appIds);
                for (long appId : appIds) {
                    dgMap.remove(appId);
                }
            }
        });

    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void onCreate(APersistentObject object) throws ServerException {
        // Runs when an application is created and stores its default configs directly through the
        // helpers. This path has no permission check, timestamp bump or BT attachment, unlike the
        // public create methods.
        ConfigObjectListenerHelper.assertAConfigObjectType(object, Application.class);

        long applicationId = object.getId();

        ADataGathererConfig[] defaultConfigs = this.getDefaultConfigurationForApplication(applicationId);
        // Configs that are neither HTTP nor SQL are skipped; the defaults built below hold a
        // single HTTP config.
        for (ADataGathererConfig config : defaultConfigs) {
            if (config instanceof HTTPRequestDataGathererConfig) {
                this.httpConfigMgr._create((HTTPRequestDataGathererConfig) config);
            } else if (config instanceof SQLDataGathererConfig) {
                this.sqlConfigMgr._create((SQLDataGathererConfig) config);
            }
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ADataGathererConfig[] getDefaultConfigurationForApplication(long id) {
        // Sized for exactly one entry, so adding another default means growing this array.
        ADataGathererConfig[] defaultConfigs = new ADataGathererConfig[1];

        // TODO: Should this be enabled for SQL as well ??? f not, this method can return only one HTTP config.
        HTTPRequestDataGathererConfig httpConfig = new HTTPRequestDataGathererConfig();
        // The default HTTP collector attaches to newly discovered business transactions and
        // gathers session id, URL and user principal; enabledForAnalytics is left at the DTO's
        // default.
        httpConfig.setName("Default HTTP Request Data Collector");
        httpConfig.setApplicationId(id);
        httpConfig.setAttachToNewDiscoveredBTs(true);
        httpConfig.setEnabledForApm(true);
        httpConfig.setGatherSessionId(true);
        httpConfig.setGatherURL(true);
        httpConfig.setGatherUserPrincipal(true);
        defaultConfigs[0] = httpConfig;

        return defaultConfigs;
    }

    /*
     * HTTP Request Gathering Stuff
     */

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public HTTPRequestDataGathererConfig createHTTPRequestDataGathererConfig(HTTPRequestDataGathererConfig
                                                                                     httpRequestDataGathererConfig, long... btIds)
            throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {

        // Same sequence as the POJO create: permission on the request's application, timestamp
        // bump, insert, BT attachment, then optional analytics conversion configs.
        this.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                        httpRequestDataGathererConfig.getApplicationId()),
                PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);

        this.updateDataGathererConfigTimestamp(httpRequestDataGathererConfig.getApplicationId());
        HTTPRequestDataGathererConfigEntity entity = httpConfigMgr._createEntity(httpRequestDataGathererConfig);

        applyDataGathererConfigToBusinessTransactions(entity, btIds);

        HTTPRequestDataGathererConfig configToReturn = entity.toDTO();

        // HTTP conversion configs are keyed per request parameter, so they are merged onto
        // parameters rather than onto method configs.
        if (httpRequestDataGathererConfig.isEnabledForAnalytics()) {
            List<AnalyticsBTTypeConversionPersistenceConfig> typeConversionConfigs =
                    this.abtTypeConfigMgr.createBTTypeConversionConfigs(httpRequestDataGathererConfig, configToReturn);
            populateWithAnalyticsBTTypeConversionConfigs(typeConversionConfigs, configToReturn);
        }

        return configToReturn;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteHTTPRequestDataGathererConfig(long id)
            throws ObjectNotFoundException, ServerException {
        // Loaded first so the permission check uses the stored application id; the DTO copy is
        // kept for the analytics cleanup after the delete.
        HTTPRequestDataGathererConfigEntity entity = httpConfigMgr.getConfigEntity(id, true);
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                entity.getApplication().getId()), PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);
        HTTPRequestDataGathererConfig httpConfig = entity.toDTO();
        this.updateDataGathererConfigTimestamp(entity.getApplication().getId());

        deleteEntitiesHelper.deleteEntities(HTTPRequestDataGathererConfigEntity.class, Collections.singleton(id), getEntityManager());

        if (httpConfig.isEnabledForAnalytics()) {
            this.abtTypeConfigMgr.deleteBTTypeConversionConfigs(httpConfig);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllHTTPRequestDataGathererConfigNames(long applicationId) throws ServerException {
        return httpConfigMgr._getAllNamesForApplication(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HTTPRequestDataGathererConfig[] getAllHTTPRequestDataGathererConfigs(long applicationId)
            throws ServerException {
        // Like the POJO listing, but conversion configs come from the PARAM type and are matched
        // per request parameter.
        HTTPRequestDataGathererConfig[] httpConfigs = this.httpConfigMgr._getAllForApplicationInternal(applicationId);
        fillWithAnalyticsBTTypeConversionConfigsIfPresent(httpConfigs, applicationId);

        return httpConfigs;
    }

    // Only sets a type where one exists and leaves parameters without a match untouched; e.g.
    // config 17 with parameters "a" and "b" looks up "17_a" and "17_b".
    private void fillWithAnalyticsBTTypeConversionConfigsIfPresent(HTTPRequestDataGathererConfig[] httpConfigs,
                                                                   long applicationId) throws ServerException {
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigsMap =
                this.abtTypeConfigMgr.getBTTypeConversionConfigsByConfigType("PARAM", applicationId);

        for (HTTPRequestDataGathererConfig httpObj : httpConfigs) {
            for (HTTPRequestParameter httpReqObj : httpObj.getRequestParameters()) {
                String apmConfigId = this.generateApmConfigId(httpObj.getId(), httpReqObj.getDisplayName());
                AnalyticsBTTypeConversionPersistenceConfig btTypeConfig = btTypeConfigsMap.get(apmConfigId);
                if (btTypeConfig != null) {
                    httpReqObj.setAnalyticsTypeConfig(btTypeConfig);
                }
            }
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HTTPRequestDataGathererConfig getHTTPRequestDataGathererConfigById(long id) throws ServerException {
        HTTPRequestDataGathererConfig httpReqConfig = httpConfigMgr._getById(id);
        if (httpReqConfig != null) {
            updateHTTPRequestGathererConfigWithAnalyticsDataIfNecessary(httpReqConfig);
        }

        return httpReqConfig;
    }

    private void updateHTTPRequestGathererConfigWithAnalyticsDataIfNecessary(HTTPRequestDataGathererConfig httpRequestDataGathererConfig)
            throws ServerException {
        HTTPRequestParameter[] httpConfigs = httpRequestDataGathererConfig.getRequestParameters();
        // An HTTP config may have null or no request parameters; then no analytics lookup happens
        // and the DTO is returned as loaded.
        if (httpConfigs != null && httpConfigs.length > 0) {
            List<String> apmConfigIdList = extractHttpApmConfigIds(httpRequestDataGathererConfig);

            Map<String, AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigsMap =
                    this.abtTypeConfigMgr.getBTTypeConversionConfigsByApmConfigId(apmConfigIdList);

            setHttpBTTypeConversionConfigs(httpRequestDataGathererConfig, btTypeConfigsMap);
        }
    }

    private List<String> extractHttpApmConfigIds(HTTPRequestDataGathererConfig httpRequestDataGathererConfig) {
        List<String> apmConfigIdList = new ArrayList<>();
        HTTPRequestParameter[] httpRequestParamConfigs = httpRequestDataGathererConfig.getRequestParameters();

        for (HTTPRequestParameter httpReqObj : httpRequestParamConfigs) {
            String configId = generateApmConfigId(httpRequestDataGathererConfig.getId(), httpReqObj.getDisplayName());
            apmConfigIdList.add(configId);
        }

        return apmConfigIdList;
    }

    // Sets every parameter's type, null included, the same way setBTTypeConversionConfigs does for
    // POJO method configs.
    private void setHttpBTTypeConversionConfigs(HTTPRequestDataGathererConfig httpRequestDataGathererConfig,
                                                Map<String, AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigsMap) {
        HTTPRequestParameter[] httpObjs = httpRequestDataGathererConfig.getRequestParameters();
        for (HTTPRequestParameter httpObj : httpObjs) {
            String apmConfigId = generateApmConfigId(httpRequestDataGathererConfig.getId(), httpObj.getDisplayName());
            AnalyticsBTTypeConversionPersistenceConfig btTypeConfig = btTypeConfigsMap.get(apmConfigId);
            httpObj.setAnalyticsTypeConfig(btTypeConfig);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HTTPRequestDataGathererConfig getHTTPRequestDataGathererConfigByName(long applicationId, String name)
            throws ServerException {
        return httpConfigMgr._getByNameForApplication(applicationId, name, false);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public HTTPRequestDataGathererConfig updateHTTPRequestDataGathererConfig(HTTPRequestDataGathererConfig
                                                                                     httpRequestDataGathererConfig)
            throws ServerException {

        this.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                        httpRequestDataGathererConfig.getApplicationId()),
                PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);
        long applicationId = httpRequestDataGathererConfig.getApplicationId();
        // Read before the update for the same reason as in updatePOJODataGathererConfig: the
        // analytics manager gets the old state, the request and the result together.
        HTTPRequestDataGathererConfig configInDbBeforeUpdate =
                httpConfigMgr._getById(httpRequestDataGathererConfig.getId());
        this.updateDataGathererConfigTimestamp(applicationId);
        HTTPRequestDataGathererConfig configToReturn = httpConfigMgr._update(httpRequestDataGathererConfig);

        if(httpRequestDataGathererConfig.isEnabledForAnalytics()) {
            List<AnalyticsBTTypeConversionPersistenceConfig> typeConfigs =
                    this.abtTypeConfigMgr.updateBTTypeConversionConfigs(httpRequestDataGathererConfig, configToReturn,
                            configInDbBeforeUpdate);
            populateWithAnalyticsBTTypeConversionConfigs(typeConfigs, configToReturn);
        }

        return configToReturn;
    }

    // Plain concatenation with the numeric id first, so the first "_" always ends the id even when
    // the display name contains one, e.g. 5 and "a_b" give "5_a_b".
    public String generateApmConfigId(long apmId, String displayName) {
        return apmId+APM_CONFIG_ID_SEPERATOR+displayName;
    }

    /*

     * SQL Request Gathering Stuff

     */

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SQLDataGathererConfig createSQLDataGathererConfig(SQLDataGathererConfig object,
                                                             long... btIds)
            throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        // SQL configs have no analytics conversion step: after the permission check, timestamp
        // bump and insert, only the BT attachment follows.
        this.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                        object.getApplicationId()),
                PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);
        this.updateDataGathererConfigTimestamp(object.getApplicationId());
        SQLDataGathererConfigEntity entity = sqlConfigMgr._createEntity(object);

        applyDataGathererConfigToBusinessTransactions(entity, btIds);

        return entity.toDTO();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteSQLDataGathererConfig(long id)
            throws ObjectNotFoundException, ServerException {
        // Loaded first so the permission check uses the stored application id rather than a
        // caller-supplied one.
        SQLDataGathererConfigEntity entity = sqlConfigMgr.getConfigEntity(id, true);
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                entity.getApplication().getId()), PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);
        this.updateDataGathererConfigTimestamp(entity.getApplication().getId());

        deleteEntitiesHelper.deleteEntities(SQLDataGathererConfigEntity.class, Collections.singleton(id), getEntityManager());
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllSQLDataGathererConfigNames(long applicationId) throws ServerException {
        return sqlConfigMgr._getAllNamesForApplication(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SQLDataGathererConfig[] getAllSQLDataGathererConfigs(long applicationId) {
        // Returned exactly as the SQL helper builds it, with no analytics enrichment.
        return sqlConfigMgr._getAllForApplicationInternal(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SQLDataGathererConfig getSQLDataGathererConfigById(long id) throws ServerException {
        return sqlConfigMgr._getById(id);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SQLDataGathererConfig getSQLDataGathererConfigByName(long applicationId, String name)
            throws ServerException {
        return sqlConfigMgr._getByNameForApplication(applicationId, name, false);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SQLDataGathererConfig updateSQLDataGathererConfig(SQLDataGathererConfig object)
            throws ObjectNotFoundException, IllegalObjectStateException, ServerException {
        this.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                        object.getApplicationId()),
                PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);
        this.updateDataGathererConfigTimestamp(object.getApplicationId());
        return sqlConfigMgr._update(object);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ADataGathererConfig[] getAllDataGathererConfigs(long applicationId) throws ServerException {
        Collection<ADataGathererConfig> configs = new LinkedList<ADataGathererConfig>();

        // Concatenates HTTP, POJO and SQL configs in that order, regardless of APM or analytics
        // flags; the HTTP and POJO entries carry their analytics type-conversion configs.
        configs.addAll(Arrays.asList(getAllHTTPRequestDataGathererConfigs(applicationId)));
        configs.addAll(Arrays.asList(getAllPOJODataGathererConfigs(applicationId)));
        configs.addAll(Arrays.asList(getAllSQLDataGathererConfigs(applicationId)));
        return configs.toArray(new ADataGathererConfig[configs.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long[] getDefaultBTAttachDataGathererConfigIds(long applicationId) throws ServerException {
        // Ids of the configs that should be attached to a newly discovered business transaction of
        // this application.
        Query query = getEntityManager().createQuery(DEFAULT_DATA_GATHERER_CONFIGS);
        query.setParameter("applicationId", applicationId);
        // The cacheable hint lets Hibernate answer repeated calls with the same application id
        // from its query cache.
        query.setHint("org.hibernate.cacheable", true);
        List<Long> list = query.getResultList();
        // Converts List<Long> to long[]; when no config matches, the result is an empty array.
        return ArrayUtils.toPrimitive(list.toArray(new Long[list.size()]));
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ADataGathererConfig createDataGathererConfig(ADataGathererConfig config, long... btIds)
            throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        // Permission is checked here and again inside the delegated create method.
        this.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                        config.getApplicationId()),
                PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);

        // Anything that is neither POJO nor HTTP goes to the SQL branch, whose cast throws
        // ClassCastException for any other subtype.
        if (config instanceof POJODataGathererConfig) {
            return createPOJODataGathererConfig((POJODataGathererConfig) config, btIds);
        } else if (config instanceof HTTPRequestDataGathererConfig) {
            return createHTTPRequestDataGathererConfig((HTTPRequestDataGathererConfig) config, btIds);
        } else {
            return createSQLDataGathererConfig((SQLDataGathererConfig) config, btIds);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ADataGathererConfig updateDataGathererConfig(ADataGathererConfig config)
            throws ObjectAlreadyExistsException, IllegalObjectStateException, ServerException {
        this.checkPermission(new EntityDefinition(EntityType.APPLICATION,
                        config.getApplicationId()),
                PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);

        // Dispatches on the DTO's runtime type with the same SQL fallback as
        // createDataGathererConfig.
        if (config instanceof POJODataGathererConfig) {
            return updatePOJODataGathererConfig((POJODataGathererConfig) config);
        } else if (config instanceof HTTPRequestDataGathererConfig) {
            return updateHTTPRequestDataGathererConfig((HTTPRequestDataGathererConfig) config);
        } else {
            return updateSQLDataGathererConfig((SQLDataGathererConfig) config);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDataGathererConfig(long id) throws ObjectNotFoundException, ServerException {
        // Goes through the account-scoped lookup, so an id owned by another account fails with
        // ObjectNotFoundException before the permission check runs.
        ADataGathererConfigEntity config = this.getDataGathererConfigById(id);
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                config.getApplication().getId()), PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);

        // Dispatch uses the loaded entity's class, since only the id is given; each branch loads
        // the entity again and repeats the permission check.
        if (config instanceof POJODataGathererConfigEntity) {
            deletePOJODataGathererConfig(id);
        } else if (config instanceof HTTPRequestDataGathererConfigEntity) {
            deleteHTTPRequestDataGathererConfig(id);
        } else {
            deleteSQLDataGathererConfig(id);
        }
    }

    /*
     * BT association methods
     */

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void applyDataGathererConfigToBusinessTransactions(long dataGathererConfigId, long... btIds)
            throws ObjectNotFoundException, ServerException {
        // Account-scoped lookup first, then permission on the config's own application, before any
        // business transaction is changed.
        ADataGathererConfigEntity config = getDataGathererConfigById(dataGathererConfigId);
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                config.getApplication().getId()), PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);

        applyDataGathererConfigToBusinessTransactions(config, btIds);
    }

    // Missing ids and ids owned by another account both give the same ObjectNotFoundException
    // message, so a caller cannot tell the two cases apart.
    private ADataGathererConfigEntity getDataGathererConfigById(long configId) throws ServerException {
        ADataGathererConfigEntity config =
                getEntityManager().find(ADataGathererConfigEntity.class, configId);
        if (config == null) {
            throw new ObjectNotFoundException("Invalid data gatherer config id:" + configId);
        }
        if (!config.isAssignedToAccount(_getCurrentAccount())) {
            throw new ObjectNotFoundException("Invalid data gatherer config id:" + configId);
        }
        return config;
    }

    // Shared by the create methods and the public overload; a null btIds array is a no-op. Each BT
    // is resolved within the current account, and addConfig links the config to it through the BT
    // entity.
    private void applyDataGathererConfigToBusinessTransactions(ADataGathererConfigEntity config, long... btIds)
            throws ObjectNotFoundException, ServerException, IllegalOperationException {
        if (btIds == null) {
            return;
        }
        AccountEntity account = _getCurrentAccount();
        for (long btId : btIds) {
            btEntityService.getBtEntityForSpecificAccount(btId, account.getId())
                    .addConfig(config);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void removeDataGathererConfigFromBusinessTransactions(long configId, long... btIds)
            throws ObjectNotFoundException, ServerException {
        ADataGathererConfigEntity config = this.getDataGathererConfigById(configId);
        checkPermission(new EntityDefinition(EntityType.APPLICATION,
                config.getApplication().getId()), PermissionAction.CONFIG_DIAGNOSTIC_DATA_COLLECTORS, true);

        // BTs are resolved in the caller's account, as when attaching, and removeConfig unlinks
        // the config from each BT entity.
        AccountEntity account = _getCurrentAccount();
        for (long btId : btIds) {
            btEntityService.getBtEntityForSpecificAccount(btId, account.getId())
                    .removeConfig(config);
        }
    }

    /**
     * Refresh the DG cache.
     *
     * @return Latest data in the cache after the refresh operation.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public TimestampedObject refreshDGCache(long appId, boolean refreshIfNecessary) {
        // Swallows every failure: it logs a warning and returns null, so callers get null rather
        // than an exception when loading fails.
        try {
            return refreshCachesWithException(appId, refreshIfNecessary);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to refresh caches information for component " + appId, e);
        }
        return null;
    }

    /**
     * This method locks the entry corresponding to the appId while loading or refreshing it.
     *
     */
    private TimestampedObject refreshCachesWithException(long appId, boolean refreshIfNecessary) throws ServerException {
        // Clear the entity manager so that the info is reread.
        EntityManager entityManager = getEntityManager();
        // clear() detaches all managed entities, so the queries below build DTOs from fresh reads
        // rather than from entities this persistence context already holds. It also drops any
        // changes in the context that have not yet been flushed.
        entityManager.clear();

        TimestampedObject newObj = new TimestampedObject();
        // putIfAbsent leaves one holder per application even when threads race; a thread that
        // loses the race adopts the holder that won.
        TimestampedObject timestampedObject = dgMap.putIfAbsent(appId, newObj);
        if (timestampedObject == null) {
            timestampedObject = newObj;
        }

        // The per-holder lock serialises loading and refreshing for one application, while other
        // applications proceed in parallel.
        timestampedObject.lock();
        try {
            // An empty holder is always loaded, whatever refreshIfNecessary says.
            if (timestampedObject.getObject() == null) {
                // It's the first time we're caching the object.
                long latestTimestamp = getDataGathererConfigUpdateTimestamp(appId);
                DataGathererConfigs configs = new DataGathererConfigs(latestTimestamp, Arrays.asList(getAllApmDataGathererConfigs(appId)));
                configs.setTimestamp(latestTimestamp);
                timestampedObject.setObject(configs, latestTimestamp);
            } else {
                // refresh if necessary
                if (refreshIfNecessary) {
                    long latestTimestamp = getDataGathererConfigUpdateTimestamp(appId);
                    // Only a timestamp mismatch triggers a reload: with 100 cached and 100 stored
                    // the cached list is kept, while with 101 stored it is rebuilt.
                    if (latestTimestamp != timestampedObject.getLastModifiedTimestamp()) {
                        // The cache is outdated
                        DataGathererConfigs configs = new DataGathererConfigs(latestTimestamp, Arrays.asList(getAllApmDataGathererConfigs(appId)));
                        configs.setTimestamp(latestTimestamp);
                        timestampedObject.setObject(configs, latestTimestamp);
                    }
                }
            }
        } finally {
            timestampedObject.unlock();
        }
        // Returned after unlocking, so another thread may refresh the holder while the caller
        // reads it.
        return timestampedObject;
    }

    private void updateDataGathererConfigTimestamp(long appId) throws ServerException {
        appMgr.updateDataGathererConfigTimestamp(appId);
    }

    // Reads the timestamp that the create, update and delete methods bump; both caches compare
    // their stored timestamps with it.
    public long getDataGathererConfigUpdateTimestamp(long appId) throws ServerException {
        return appMgr.getDataGathererConfigUpdateTimestamp(appId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public void refreshCaches() {
        // Refresh the caches of all active applications
        for (long appId : appMgr.getAllActiveApplicationIds()) {
            // Both caches are refreshed for each active application. Each refresh method logs and
            // swallows its own failures, so one failing application does not stop the loop.
            refreshDGCache(appId, true);
            refreshAnalyticsDataGathererConfigCache(appId);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long appId){
        refreshDGCache(appId, true);
        refreshAnalyticsDataGathererConfigCache(appId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public DataGathererConfigs getCachedLatestConfigForNode(long componentNodeId, long timestamp) {
        // The node is resolved through the metadata cache to find its application; an unknown node
        // gives null.
        NodeProto.Node node = entityCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }
        return getCachedLatestConfig(node.getApplication(), timestamp);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public DataGathererConfigs getCachedLatestConfigForApplication(long applicationId, long timestamp) throws ServerException {
        // Used only to confirm that the application exists in the metadata cache; the caller's id
        // is what is passed on.
        ApplicationProto.Application application = entityCache.getApplicationById(applicationId);
        if (application == null) {
            return null;
        }
        return getCachedLatestConfig(applicationId, timestamp);
    }

    private DataGathererConfigs getCachedLatestConfig(long applicationId, long timestamp) {
        // With refreshIfNecessary false, an existing holder is returned without reading the stored
        // timestamp, so freshness depends on refreshCaches/refreshCache having run; only a missing
        // holder triggers a load.
        TimestampedObject timestampedObject = refreshDGCache(applicationId, false);
        // Null means the caller already has this version: a caller at 100 with 100 cached gets
        // null, while a caller at 99 gets the full config list.
        if (timestampedObject.getLastModifiedTimestamp() == timestamp) {
            return null;
        }
        return (DataGathererConfigs) timestampedObject.getObject();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ADataGathererConfig[] getAllApmDataGathererConfigs(long applicationId) throws ServerException {
        Collection<ADataGathererConfig> configs = new LinkedList<ADataGathererConfig>();

        // This is the list the APM cache stores: HTTP and POJO filtered by enabledForApm, SQL by
        // APM or analytics. Unlike getAllDataGathererConfigs, it attaches no analytics
        // type-conversion data.
        configs.addAll(Arrays.asList(getAllApmHTTPRequestDataGathererConfigs(applicationId)));
        configs.addAll(Arrays.asList(getAllApmPOJODataGathererConfigs(applicationId)));
        configs.addAll(Arrays.asList(getAllApmOrAnalyticsSQLDataGathererConfigs(applicationId)));
        return configs.toArray(new ADataGathererConfig[configs.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public POJODataGathererConfig[] getAllApmPOJODataGathererConfigs(long applicationId) throws ServerException {
        List<POJODataGathererConfig> configs = getAllDataGathererConfigsOfType(GET_ALL_APM_DATA_GATHERER_CONFIGS_OF_TYPE,
                POJODataGathererConfigEntity.class, POJODataGathererConfig.class, applicationId);

        return configs.toArray(new POJODataGathererConfig[configs.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllApmPOJODataGathererConfigNames(long applicationId) throws ServerException {
        List<String> configs = getAllDataGathererConfigNamesOfType(GET_ALL_APM_DATA_GATHERER_CONFIG_NAMES_OF_TYPE,
                POJODataGathererConfigEntity.class, applicationId);

        return configs.toArray(new String[configs.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HTTPRequestDataGathererConfig[] getAllApmHTTPRequestDataGathererConfigs(long applicationId)
            throws ServerException {
        List<HTTPRequestDataGathererConfig> configs =
                getAllDataGathererConfigsOfType(GET_ALL_APM_DATA_GATHERER_CONFIGS_OF_TYPE,
                        HTTPRequestDataGathererConfigEntity.class, HTTPRequestDataGathererConfig.class, applicationId);

        return configs.toArray(new HTTPRequestDataGathererConfig[configs.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllApmHTTPRequestDataGathererConfigNames(long applicationId) throws ServerException {
        List<String> configs = getAllDataGathererConfigNamesOfType(GET_ALL_APM_DATA_GATHERER_CONFIG_NAMES_OF_TYPE,
                HTTPRequestDataGathererConfigEntity.class, applicationId);

        return configs.toArray(new String[configs.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SQLDataGathererConfig[] getAllApmSQLDataGathererConfigs(long applicationId) throws ServerException {
        // Delegates to the SQL helper's listing rather than to an enabledForApm query like its
        // HTTP and POJO counterparts.
        return getAllSQLDataGathererConfigs(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllApmSQLDataGathererConfigNames(long applicationId) throws ServerException {
        return getAllSQLDataGathererConfigNames(applicationId);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SQLDataGathererConfig[] getAllApmOrAnalyticsSQLDataGathererConfigs(long applicationId)
            throws ServerException {
        List<SQLDataGathererConfig> configs =
                getAllDataGathererConfigsOfType(GET_ALL_APM_OR_ANALYTICS_DATA_GATHERER_CONFIGS_OF_TYPE,
                        SQLDataGathererConfigEntity.class, SQLDataGathererConfig.class, applicationId);

        return configs.toArray(new SQLDataGathererConfig[configs.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public DataGathererConfigs getCachedAnalyticsDataGathererConfigsForNode(long componentNodeId,
                                                                            long timestamp) throws ServerException {
        NodeProto.Node node = entityCache.getNodeById(componentNodeId);
        if (node == null) {
            return null;
        }

        TimestampedObject<DataGathererConfigs> timestampedObject =
                analyticsDataGathererConfigCache.getIfPresent(node.getApplication());
        // Configs are returned only when the caller's timestamp differs, e.g. cached 100 with a
        // caller at 99; a matching timestamp means the caller is current and gets null.
        if ((timestampedObject != null) && (timestampedObject.getLastModifiedTimestamp() != timestamp)) {
            return timestampedObject.getObject();
        }

        return null;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public DataGathererConfigs getCachedAnalyticsDataGathererConfigsForApplication(long applicationId,
                                                                                   long timestamp) throws ServerException {
        ApplicationEntity application =
                getEntityManager().find(ApplicationEntity.class, applicationId);
        if (application == null) {
            return null;
        }

        TimestampedObject<DataGathererConfigs> timestampedObject =
                analyticsDataGathererConfigCache.getIfPresent(applicationId);
        if ((timestampedObject != null) && (timestampedObject.getLastModifiedTimestamp() != timestamp)) {
            return timestampedObject.getObject();
        }

        return null;
    }

    // Refreshes the Guava cache rather than dgMap. Unlike refreshDGCache, it reads the stored
    // timestamp before taking the holder's lock.
    private void refreshAnalyticsDataGathererConfigCache(long appId) {
        try {
            TimestampedObject<DataGathererConfigs> existingValue = analyticsDataGathererConfigCache.getIfPresent(appId);
            if (existingValue == null) {
                // It's the first time we're caching the object.
                analyticsDataGathererConfigCache.get(appId);
            } else {
                long latestTimestamp = getDataGathererConfigUpdateTimestamp(appId);
                if (latestTimestamp != existingValue.getLastModifiedTimestamp()) {
                    // The cache is outdated
                    existingValue.lock();
                    try {
                        DataGathererConfigs configs = new DataGathererConfigs(latestTimestamp,
                                Arrays.asList(getAllAnalyticsDataGathererConfigs(appId)));
                        configs.setTimestamp(latestTimestamp);
                        existingValue.setObject(configs, latestTimestamp);
                    } finally {
                        existingValue.unlock();
                    }
                }
            }
        } catch(Exception e) {
            // All errors are logged and swallowed, so one application's failure does not abort
            // refreshCaches.
            logger.log(Level.WARNING, "Error while refreshing analytics data gatherer config cache.", e);
        }
    }

    @Override
    public TimestampedObject<DataGathererConfigs> loadAnalyticsDataGathererConfigs(long appId) {
        // On failure the holder is still returned with no configs set, and the cache stores it
        // like any loaded value until it expires.
        TimestampedObject<DataGathererConfigs> value = new TimestampedObject<>();
        try {
            long latestTimestamp = getDataGathererConfigUpdateTimestamp(appId);
            DataGathererConfigs configs
                    = new DataGathererConfigs(latestTimestamp,
                    Arrays.asList(getAllAnalyticsDataGathererConfigs(appId)));
            configs.setTimestamp(latestTimestamp);
            value.setObject(configs, latestTimestamp);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error while loading analytics data gatherer config cache for appId [" + appId + "].", e);
        }

        return value;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ADataGathererConfig[] getAllAnalyticsDataGathererConfigs(long applicationId) throws ServerException {
        // Same HTTP, POJO, SQL order as the APM variant, with each part filtered by
        // enabledForAnalytics.
        Collection<ADataGathererConfig> configs = new LinkedList<>();
        configs.addAll(Arrays.asList(getAllAnalyticsHTTPRequestDataGathererConfigs(applicationId)));
        configs.addAll(Arrays.asList(getAllAnalyticsPOJODataGathererConfigs(applicationId)));
        configs.addAll(Arrays.asList(getAllAnalyticsSQLDataGathererConfigs(applicationId)));
        return configs.toArray(new ADataGathererConfig[configs.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public HTTPRequestDataGathererConfig[] getAllAnalyticsHTTPRequestDataGathererConfigs(long applicationId) throws ServerException {
        List<HTTPRequestDataGathererConfig> configs =
                getAllDataGathererConfigsOfType(GET_ALL_ANALYTICS_DATA_GATHERER_CONFIGS_OF_TYPE,
                        HTTPRequestDataGathererConfigEntity.class, HTTPRequestDataGathererConfig.class, applicationId);

        return configs.toArray(new HTTPRequestDataGathererConfig[configs.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public POJODataGathererConfig[] getAllAnalyticsPOJODataGathererConfigs(long applicationId) {
        List<POJODataGathererConfig> configs =
                getAllDataGathererConfigsOfType(GET_ALL_ANALYTICS_DATA_GATHERER_CONFIGS_OF_TYPE,
                        POJODataGathererConfigEntity.class, POJODataGathererConfig.class, applicationId);

        return configs.toArray(new POJODataGathererConfig[configs.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SQLDataGathererConfig[] getAllAnalyticsSQLDataGathererConfigs(long applicationId) {
        List<SQLDataGathererConfig> configs =
                getAllDataGathererConfigsOfType(GET_ALL_ANALYTICS_DATA_GATHERER_CONFIGS_OF_TYPE,
                        SQLDataGathererConfigEntity.class, SQLDataGathererConfig.class, applicationId);

        return configs.toArray(new SQLDataGathererConfig[configs.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllAnalyticsPOJODataGathererConfigNames(long applicationId){
        List<String> configs =
                getAllDataGathererConfigNamesOfType(GET_ALL_ANALYTICS_DATA_GATHERER_CONFIG_NAMES_OF_TYPE,
                        POJODataGathererConfigEntity.class, applicationId);
        return configs.toArray(new String[configs.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllAnalyticsHTTPRequestDataGathererConfigNames(long applicationId){
        List<String> configs =
                getAllDataGathererConfigNamesOfType(GET_ALL_ANALYTICS_DATA_GATHERER_CONFIG_NAMES_OF_TYPE,
                        HTTPRequestDataGathererConfigEntity.class, applicationId);
        return configs.toArray(new String[configs.size()]);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private <C extends ADataGathererConfig, E extends ADataGathererConfigEntity<C>> List<C> getAllDataGathererConfigsOfType(
            String sql, Class<E> entityClazz, Class<C> dtoClazz, long appId) {

        // String replacement, not a bound parameter; the substituted names come only from the
        // entity class literals passed by this class. E.g.
        // GET_ALL_APM_DATA_GATHERER_CONFIGS_OF_TYPE with POJODataGathererConfigEntity becomes
        // "select e from POJODataGathererConfigEntity e ...".
        sql = sql.replace("<dataGathererConfigEntityType>", entityClazz.getSimpleName());
        Query query = getEntityManager().createQuery(sql);
        query.setParameter("applicationId", appId);
        // The query-cache hint lets repeated reads for the same application be served from
        // Hibernate's query cache.
        query.setHint("org.hibernate.cacheable", true);
        // With COMMIT flush mode the provider need not flush pending changes before running the
        // query, so changes made earlier in the same transaction may not appear in the results.
        query.setFlushMode(FlushModeType.COMMIT);
        List<C> results = new ArrayList<C>();
        // toDTOs returns an array that is cast unchecked to C[]; the dtoClazz argument is what
        // makes its element type match.
        Collections.addAll(results, (C[]) AEntity.toDTOs(query.getResultList(), dtoClazz));
        return results;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private <C extends ADataGathererConfig, E extends ADataGathererConfigEntity<C>> List<String> getAllDataGathererConfigNamesOfType(
            String sql, Class<E> entityClazz, long appId) {

        // Same substitution and hints as getAllDataGathererConfigsOfType; the names query yields
        // strings, which are returned as the raw result list.
        sql = sql.replace("<dataGathererConfigEntityType>", entityClazz.getSimpleName());
        Query query = getEntityManager().createQuery(sql);
        query.setParameter("applicationId", appId);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);
        return query.getResultList();
    }
}
