package com.appdynamics.metadata.cache.entitycache;

import appdynamics.pb.Config;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.cache.entitycache.loaders.AccountConfigurationLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AccountIdAndSimMachineHostIdVsSimMachineIdValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AccountIdVsAppIdsValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AccountIdVsMachineInstanceIdsValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AccountIdVsSimMachineIdsValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AccountNameToIdValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AccountValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AccountWideMetricLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AddTypeLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AddValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AgentValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AppIdAndNodeNameVsNodeIdValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.AppIdVsBTIdsValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.ApplicationValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.ApplicationVsMobileApplicationLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.BTValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.BaselineValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.ControllerInstanceVsAccountIdsValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.DashboardAccountIdValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.JMXInstanceNameCompositeKeyLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.JMXInstanceNameValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.MachineInstanceValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.MachineInstanceVsNodeLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.MetricNameLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.MobileApplicationVsApplicationLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.NodeValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.ParentMetricLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.SEPDefinitionsWrapperLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.SimMachineValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.TierIdValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.TierIdVsNodeIdsValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.TierValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.TimestampedObjectLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.UaConfigurationValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.UaGroupIdLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.UaIdLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.UaNameLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.UaRulebookValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.machine.MachineNameLoader;
import com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metadata.protobuf.generated.UaConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.UaRulebookProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.AgentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.appdynamics.platform.apm.db.DashboardDao;
import com.appdynamics.platform.apm.db.JMXInstanceNameDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.MobileApplicationDao;
import com.appdynamics.platform.services.cache.DefaultSerializer;
import com.appdynamics.platform.services.cache.RedisStoreBackedCache;
import com.appdynamics.platform.services.cache.RedisStoreBackedCollectionsCache;
import com.appdynamics.platform.services.cache.StoreAdapter;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.appdynamics.platform.services.cache.VerificationFactorGetter;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.ISimMachineEntityToSimMachineProtoConverter;
import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.configurations.IUaConfigurationDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupAgentDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupBookDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.beans.agent.db.DefaultBaselinesCacheLoader;
import com.fenvetra.ee.controller.beans.model.InfoPointConfigsCache;
import com.fenvetra.ee.rest.controller.request.ApplicationDiagnosticDataInfo;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;
import java.util.concurrent.TimeUnit;

/**
 * Abstract base for the metadata cache layer: holds the DAOs and the store-backed caches, and
 * builds every cache in reset(). The cache fields are not final because reset() assigns a new
 * instance to each of them.
 */
public abstract class BaseMetadataCache implements IMetadataCache,
                                                   CacheAdmin,
                                                   Preloader
{

    /**
     * 7 days = 7 * 86400 = 604800 seconds. Used only as the nullCacheTtl of the two metric lookup
     * caches. The cast is safe because the value is far below Integer.MAX_VALUE.
     */
    private static final int METRIC_RELATED_TTL_SEC = (int) TimeUnit.DAYS.toSeconds(7);
    /**
     * 1 day = 86400 seconds. This is the local read TTL for the machine and SIM-machine lookups,
     * the AppIdVsNodeNameVsNodeId cache and both JMX instance caches.
     */
    private static final int ONE_DAY_TTL = (int) TimeUnit.DAYS.toSeconds(1);
    /**
     * 1 hour = 3600 seconds. Only the Accounts cache uses it, so account protos go stale locally
     * sooner than the other entity caches, which use localCacheTtl.
     */
    private static final int ACCOUNT_RELATED_TTL_SEC = (int) TimeUnit.HOURS.toSeconds(1);

    /**
     * These DAOs and their persistence manager are handed to the value loaders in reset(). A cache
     * miss reads through the matching DAO.
     */
    private final MetricDao metricDao;
    private final AccountDao accountDao;
    private final ApplicationDao applicationDao;
    private final MobileApplicationDao mobileApplicationDao;
    private final ApplicationComponentDao componentDao;

    private final MachineInstanceDao machineInstanceDao;
    private final ApplicationComponentNodeDao applicationComponentNodeDao;
    private final ApplicationDiagnosticDataDao applicationDiagnosticDataDao;
    private final AgentDao agentDao;
    private final IUaAgentDao uaAgentDao;
    private final IUaGroupAgentDao uaGroupAgentDao;
    private final IUaGroupBookDao uaGroupDao;
    private final IUaBookDao uaRulebookDao;
    private final IUaConfigurationDao uaConfigurationDao;
    private final DashboardDao dashboardDao;
    private final ISimMachineDao simMachineDao;
    private final JMXInstanceNameDao jmxInstanceNameDao;

    /**
     * Passed only to SimMachineValueLoader, which turns SIM machine entities into
     * SimMachineProto.SimMachine values.
     */
    private final ISimMachineEntityToSimMachineProtoConverter simMachineEntityToProtoConverter;

    /**
     * Package-private so tests can read or replace these instances. reset() overwrites any
     * replacement, so a test has to swap them after calling it.
     */
    @VisibleForTesting
    StoreBackedCache<Long, MachineInstanceProto.MachineInstance> machinesCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsMachineInstanceIdsCache;
    @VisibleForTesting
    StoreBackedCache<Long, SimMachineProto.SimMachine> simMachinesCache;

    private StoreBackedCache<Long, ApplicationProto.Application> applicationsCache;
    private StoreBackedCache<Long, TierProto.Tier> tierCache;

    private StoreBackedCache<Long, AccountProto.Account> accountsCache;
    private StoreBackedCache<String, Long> accountsCacheByName;


    private StoreBackedCache<Long, AccountConfigurationProto.AccountConfiguration> accountConfigurationsCache;

    @VisibleForTesting
    StoreBackedCache<Long, NodeProto.Node> nodesCache;
    private StoreBackedCache<Long, AgentProto.Agent> agentsCache;

    /**
     * Both metric-name caches use ApplicationIdMetricNameKey but map to different buckets, so the
     * same key can resolve to different metric ids in each one.
     */
    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameVsMetricIdCache;
    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameWithColonVsMetricIdCache;
    private StoreBackedCache<AccountWideMetricIdApplicationIdKey, Long> accountWideMetricIdVsAppIdVsMetricIdCache;

    private StoreBackedCache<Long, UserProto.User> userCache;
    private StoreBackedCache<String, Long> userNameCache;

    private StoreBackedCache<Long, IdentityProto.Identity> identityCache;
    private StoreBackedCache<String, Long> identityMappedEntityCache;


    private StoreBackedCache<Long, BTProto.BT> btCache;

    private StoreBackedCache<Long, AddProto.Add> addCache;
    private StoreBackedCache<Long, MetricBaselineProto.Baseline> baselinesCache;
    /**
     * Keyed by entity definition plus ADD type. The composite key needs its own Factory in the
     * store adapter.
     */
    private StoreBackedCache<EntityDefinitionAndAddKey, Long> entityIdVsAddTypeVsAddIdCache;

    /**
     * These caches hold TimestampedObject wrappers and are built further down with only a loader
     * and a read TTL. They are added to allCaches but not to resettableCaches.
     */
    private StoreBackedCache<Long, TimestampedObject<ApplicationDiagnosticDataInfo>> addInfoCache;
    private StoreBackedCache<Long, TimestampedObject<JMXMetricRule[]>> jmxRulesCache;
    private StoreBackedCache<Long, TimestampedObject<CustomExitPointDefinitons>> customExitPointDefinitionsCache;
    private StoreBackedCache<Long, TimestampedObject<Config.AutoDiscoveryBackendConfigsHolder>> autodiscoveryBackendConfigCache;
    private StoreBackedCache<Long, TimestampedObject<InfoPointConfigsCache>> infoPointsConfigsCache;
    private StoreBackedCache<Long, ServiceEndpointDefinitionsWrapper> sepDefinitionsWrapperCache;
    private StoreBackedCache<Long, TimestampedObject<ServiceEndpointMatchConfig[]>> sepConfigsCache;



    /**
     * Composite key of account id and machine internal name, resolved to a machine id through
     * MachineNameLoader.
     */
    @VisibleForTesting
    StoreBackedCache<AccountMachineInternalNameKey, Long> accountIdVsMachineInternalNameVsMachineIdCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> machineIdVsNodeIds;

    private StoreBackedCollectionsCache<Long, Long> childMetricIdVsParentVirtualMetricIdCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> tierIdVsNodeIdCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> appIdVsTierIdsCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsAppIdsCache;

    /**
     * Rebuilds every cache from scratch. Both registries are cleared first, so calling this
     * repeatedly never leaves stale or duplicate entries in allCaches or resettableCaches. Each
     * cache is registered right after it is built, so the registries follow the construction order
     * below.
     */
    @Override
    public void reset() {
        allCaches.clear();
        resettableCaches.clear();
        // Runs right after the clear, so the statistics service's own entries are back in
        // allCaches before any cache is added.
        metricMetadataStatisticsService.addTo(allCaches);
        // Read once per reset. A change to the expiration setting only takes effect on the next
        // reset() call, and every cache built here with localCacheTtl shares that one value.
        final int localCacheTtl = getCacheExpirationTimeInSecs();
        // One verification-factor callback is shared by all the caches built in this pass. A cache
        // that never receives it (such as the metric-name-with-colon cache) is built without it.
        final VerificationFactorGetter verificationFactorCallback = VerificationFactorGetterFactory.get();


        //Machine instance cache
        final MachineInstanceValueLoader machineInstanceValueLoader = new MachineInstanceValueLoader(this.machineInstanceDao, this.persistenceManager, this);

        // The TTL here is written inline as one day, 86400 seconds. That is the same value as
        // ONE_DAY_TTL.
        machinesCache = RedisStoreBackedCache.Builder
                .build("Machines",
                        CacheKeyFamily.machineInstanceMapKeyBucket,
                        cacheStore,
                        MachineInstanceProto.MachineInstance.PARSER,
                        MachineInstanceProto.MachineInstance.class,
                        machineInstanceValueLoader,
                        (int)TimeUnit.DAYS.toSeconds(1),
                        verificationFactorCallback);
        // The usual pattern: register the new instance in allCaches for admin and stats access,
        // and in resettableCaches as well when it should take part in reset handling.
        allCaches.add(machinesCache);
        resettableCaches.add(machinesCache);
        // A collection cache that maps one account id to many machine instance ids. Its local read
        // TTL is one day rather than localCacheTtl.
        accountIdVsMachineInstanceIdsCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("accountVsMachineInstances")
                .storeAdapter(CacheKeyFamily.accountIdVsMachineInstanceIdsBucket, Long.class)
                .localCacheReadTtlInSeconds(ONE_DAY_TTL)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new AccountIdVsMachineInstanceIdsValueLoader(machineInstanceDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(accountIdVsMachineInstanceIdsCache);
        resettableCaches.add(accountIdVsMachineInstanceIdsCache);

        final SimMachineValueLoader simMachineValueLoader = new SimMachineValueLoader(this.simMachineDao,
                this.persistenceManager,
                this.simMachineEntityToProtoConverter);
        simMachinesCache = RedisStoreBackedCache.Builder
                .build("SimMachines",
                        CacheKeyFamily.simMachineMapKeyBucket,
                        cacheStore,
                        SimMachineProto.SimMachine.parser(),
                        SimMachineProto.SimMachine.class,
                        simMachineValueLoader,
                        ONE_DAY_TTL,
                        verificationFactorCallback);
        allCaches.add(simMachinesCache);
        resettableCaches.add(simMachinesCache);
        //Account Dao cache
        final AccountValueLoader accountValueLoader = new AccountValueLoader(this.accountDao, this.persistenceManager, this);

        // The value loader receives this instance as well as the DAO, so loading an account can
        // reach back into this metadata cache.
        accountsCache = RedisStoreBackedCache.Builder
                .build("Accounts",
                        CacheKeyFamily.accountMapKeyBucket,
                        cacheStore,
                        AccountProto.Account.PARSER,
                        AccountProto.Account.class,
                        accountValueLoader,
                        ACCOUNT_RELATED_TTL_SEC,
                        verificationFactorCallback);
        allCaches.add(accountsCache);
        resettableCaches.add(accountsCache);

        // Account id to the set of application ids. The loader reads through applicationDao.
        accountIdVsAppIdsCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("accountVsApps")
                .storeAdapter(CacheKeyFamily.accountIdVsAppIdsBucket, Long.class)
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new AccountIdVsAppIdsValueLoader(applicationDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(accountIdVsAppIdsCache);
        resettableCaches.add(accountIdVsAppIdsCache);

        accountIdVsSimMachineIdsCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("accountVsSimMachines")
                .storeAdapter(CacheKeyFamily.accountIdVsSimMachineIdsBucket, Long.class)
                .localCacheReadTtlInSeconds(ONE_DAY_TTL)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new AccountIdVsSimMachineIdsValueLoader(simMachineDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(accountIdVsSimMachineIdsCache);
        resettableCaches.add(accountIdVsSimMachineIdsCache);

        // Built with the "allAccountIdsCache" name. Its loader is
        // ControllerInstanceVsAccountIdsValueLoader, so it is keyed by controller instance, not by
        // account.
        allAccountIdsCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("allAccountIdsCache")
                .storeAdapter(CacheKeyFamily.allAccountIdsBucket, Long.class)
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new ControllerInstanceVsAccountIdsValueLoader(accountDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(allAccountIdsCache);
        resettableCaches.add(allAccountIdsCache);

        final AccountNameToIdValueLoader accountNameToIdValueLoader = new AccountNameToIdValueLoader(this.accountDao, this.persistenceManager);

        // Resolves an account name to its id using String keys. It uses the overload without a
        // proto parser because the value is a plain Long.
        accountsCacheByName = RedisStoreBackedCache.Builder
                .build("AccountsName",
                        CacheKeyFamily.accountMapKeyBucket,
                        cacheStore,
                        Long.class,
                        accountNameToIdValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(accountsCacheByName);
        resettableCaches.add(accountsCacheByName);
        //Account Dao cache
        final AccountConfigurationLoader accountConfigurationLoader = new AccountConfigurationLoader(this.accountDao,
                                                                                                     this.persistenceManager);

        // Built with the overload that takes the value class but no PARSER argument.
        accountConfigurationsCache = RedisStoreBackedCache.Builder
                .build("AccountConfigurations",
                        CacheKeyFamily.accountConfigurationMapKeyBucket,
                        cacheStore,
                        AccountConfigurationProto.AccountConfiguration.class,
                        accountConfigurationLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(accountConfigurationsCache);
        resettableCaches.add(accountConfigurationsCache);

        //Application Dao cache
        final ApplicationValueLoader applicationValueLoader = new ApplicationValueLoader(this.applicationDao, this.persistenceManager, this);

        applicationsCache = RedisStoreBackedCache.Builder
                .build("Applications",
                        CacheKeyFamily.applicationMapKeyBucket,
                        cacheStore,
                        ApplicationProto.Application.PARSER,
                        ApplicationProto.Application.class,
                        applicationValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(applicationsCache);
        resettableCaches.add(applicationsCache);

        // Keyed by application id. It holds the tier ids of that application and is loaded through
        // TierIdValueLoader.
        appIdVsTierIdsCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("Tiers")
                .storeAdapter(CacheKeyFamily.tiersIdBucket, Long.class)
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new TierIdValueLoader(applicationDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(appIdVsTierIdsCache);
        resettableCaches.add(appIdVsTierIdsCache);
        // This cache and the next one form a pair. Application id maps to many mobile application
        // ids as a collection, while mobile application id maps back to a single application id.
        applicationIdVsMobileAppIdsCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("App2MobileApp")
                .storeAdapter(CacheKeyFamily.app2MobileAppKeyBucket, Long.class)
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new ApplicationVsMobileApplicationLoader(mobileApplicationDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(applicationIdVsMobileAppIdsCache);
        resettableCaches.add(applicationIdVsMobileAppIdsCache);
        mobileAppIdVsApplicationIdCache = RedisStoreBackedCache.Builder
                .build("MobileApp2App",
                        CacheKeyFamily.mobileApp2AppKeyBucket,
                        cacheStore,
                        Long.class,
                        new MobileApplicationVsApplicationLoader(mobileApplicationDao, persistenceManager),
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(mobileAppIdVsApplicationIdCache);
        resettableCaches.add(mobileAppIdVsApplicationIdCache);
        // A composite key of application id plus metric name resolves to a metric id. The key
        // Factory lets the store adapter rebuild ApplicationIdMetricNameKey instances.
        applicationIdVsMetricNameVsMetricIdCache = RedisStoreBackedCache.Builder
                .newInstance("ApplicationIdVsMetricNameVsMetricId")
                .storeAdapter(CacheKeyFamily.applicationIdVsMetricNameVsMetricIdBucket, Long.class, new ApplicationIdMetricNameKey.Factory())
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new MetricNameLoader(metricDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(applicationIdVsMetricNameVsMetricIdCache);
        resettableCaches.add(applicationIdVsMetricNameVsMetricIdCache);

        // Only a name, a store adapter, a read TTL and the store are set here. There is no
        // valueLoader and no verification callback.
        applicationIdVsMetricNameWithColonVsMetricIdCache = RedisStoreBackedCache.Builder
                .newInstance("ApplicationIdVsMetricNameWithColonVsMetricId")
                .storeAdapter(CacheKeyFamily.applicationIdVsMetricNameWithColonVsMetricIdBucket, Long.class, new ApplicationIdMetricNameKey.Factory())
                .localCacheReadTtlInSeconds(localCacheTtl)
                .cacheStore(cacheStore)
                .build();
        allCaches.add(applicationIdVsMetricNameWithColonVsMetricIdCache);
        resettableCaches.add(applicationIdVsMetricNameWithColonVsMetricIdCache);

        //Baseline Dao cache

        final BaselineValueLoader baselineValueLoader = new BaselineValueLoader(persistenceManager, this);

        // BaselineValueLoader receives no DAO, only the persistence manager and this instance.
        baselinesCache = RedisStoreBackedCache.Builder
                .build("BaselinesCache",
                        CacheKeyFamily.baselineMapKeyBucket,
                        cacheStore,
                        MetricBaselineProto.Baseline.PARSER,
                        MetricBaselineProto.Baseline.class,
                        baselineValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(baselinesCache);
        resettableCaches.add(baselinesCache);

        //Tiers dao cache
        final TierValueLoader tierValueLoader = new TierValueLoader(componentDao, this.persistenceManager, this);

        tierCache = RedisStoreBackedCache.Builder
                .build("TierCache",
                        CacheKeyFamily.tierMapKeyBucket,
                        cacheStore,
                        TierProto.Tier.PARSER,
                        TierProto.Tier.class,
                        tierValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(tierCache);
        resettableCaches.add(tierCache);
        // Tier id maps to the node ids in that tier, loaded from applicationComponentNodeDao.
        tierIdVsNodeIdCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("Tier2Nodes")
                .storeAdapter(CacheKeyFamily.tier2NodesKeyBucket, Long.class)
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new TierIdVsNodeIdsValueLoader(applicationComponentNodeDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(tierIdVsNodeIdCache);
        resettableCaches.add(tierIdVsNodeIdCache);

        // Node dao cache
        final NodeValueLoader nodeValueLoader = new NodeValueLoader(applicationComponentNodeDao, this.persistenceManager, this);

        // The node loader also receives this instance, so it can consult the other caches built in
        // this pass.
        nodesCache = RedisStoreBackedCache.Builder.build(
                "Nodes",
                CacheKeyFamily.nodeMapKeyBucket,
                cacheStore,
                NodeProto.Node.PARSER,
                NodeProto.Node.class,
                nodeValueLoader,
                localCacheTtl,
                verificationFactorCallback
        );
        allCaches.add(nodesCache);
        resettableCaches.add(nodesCache);

        //Agents dao cache
        final AgentValueLoader agentValueLoader = new AgentValueLoader(this.agentDao, this.persistenceManager, this);
        agentsCache = RedisStoreBackedCache.Builder
                .build("Agents",
                        CacheKeyFamily.agentMapKeyBucket,
                        cacheStore,
                        AgentProto.Agent.PARSER,
                        AgentProto.Agent.class,
                        agentValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(agentsCache);
        resettableCaches.add(agentsCache);

        // Machine id maps to the node ids running on that machine. The loader reads through
        // machineInstanceDao, not the node DAO.
        machineIdVsNodeIds = RedisStoreBackedCollectionsCache.Builder
                .newInstance("Machine2Nodes")
                .storeAdapter(CacheKeyFamily.machine2NodesKeyBucket, Long.class)
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new MachineInstanceVsNodeLoader(machineInstanceDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(machineIdVsNodeIds);
        resettableCaches.add(machineIdVsNodeIds);

        //User Dao cache
        userCache = RedisStoreBackedCache.Builder
                .build("Users",
                       CacheKeyFamily.userBucket,
                       null,
                       UserProto.User.PARSER,
                       UserProto.User.class,
                       userValueLoader,
                       DEFAULT_LOCAL_CACHE_TTL,
                        verificationFactorCallback);
        // The Users cache is built with null in place of cacheStore and with
        // DEFAULT_LOCAL_CACHE_TTL in place of localCacheTtl.
        allCaches.add(userCache);
        resettableCaches.add(userCache);

        // Shares userBucket and userValueLoader with the Users cache. Here the loader's
        // loadIdsForKeys is used, so names resolve to user ids rather than to protos.
        userNameCache = RedisStoreBackedCache.Builder
                .build("UsersName",
                       CacheKeyFamily.userBucket,
                       null,
                       Long.class,
                       userValueLoader::loadIdsForKeys,
                       DEFAULT_LOCAL_CACHE_TTL,
                        verificationFactorCallback);
        allCaches.add(userNameCache);
        resettableCaches.add(userNameCache);

        //Identity Dao cache
        identityCache = RedisStoreBackedCache.Builder
            .build("Identities",
                CacheKeyFamily.identityBucket,
                null,
                IdentityProto.Identity.PARSER,
                IdentityProto.Identity.class,
                identityValueLoader,
                DEFAULT_LOCAL_CACHE_TTL,
                verificationFactorCallback);
        // Like Users, the Identities cache gets null for the store and the default local TTL.
        allCaches.add(identityCache);
        resettableCaches.add(identityCache);

        // Built with a null value loader as well as a null store. Entries are only present if
        // something places them in the cache.
        identityMappedEntityCache = RedisStoreBackedCache.Builder
        .build("IdentityMappedEntities",
                CacheKeyFamily.identityBucket,
                null,
                Long.class,
                null,
                DEFAULT_LOCAL_CACHE_TTL,
                verificationFactorCallback);
        allCaches.add(identityMappedEntityCache);
        resettableCaches.add(identityMappedEntityCache);

        // BTValueLoader is given only the persistence manager and this instance.
        final BTValueLoader btValueLoader = new BTValueLoader(persistenceManager, this);
        btCache = RedisStoreBackedCache.Builder
                .build("BT",
                        CacheKeyFamily.btBucket,
                        cacheStore,
                        BTProto.BT.PARSER,
                        BTProto.BT.class,
                        btValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        // BT is registered only in allCaches.
        allCaches.add(btCache);
        // Application id maps to the set of business transaction ids. AppIdVsBTIdsValueLoader
        // takes no DAO, only the persistence manager.
        appIdVsBtIdsCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("App2BTs")
                .storeAdapter(CacheKeyFamily.appBtMapKeyBucket, Long.class)
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new AppIdVsBTIdsValueLoader(this.persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(appIdVsBtIdsCache);
        resettableCaches.add(appIdVsBtIdsCache);

        final AddValueLoader addValueLoader = new AddValueLoader(this.applicationDiagnosticDataDao, this.persistenceManager, this);
        // ADD protos keyed by id, loaded through applicationDiagnosticDataDao with this instance
        // available to the loader.
        addCache = RedisStoreBackedCache.Builder
                .build("ApplicationDiagnosticData",
                        CacheKeyFamily.addBucket,
                        cacheStore,
                        AddProto.Add.PARSER,
                        AddProto.Add.class,
                        addValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        // Like BT, this cache is registered only in allCaches.
        allCaches.add(addCache);

        entityIdVsAddTypeVsAddIdCache = RedisStoreBackedCache.Builder
                .newInstance("EntityIdVsAddTypeVsAddId")
                .storeAdapter(CacheKeyFamily.entityIdVsAddTypeVsAddIdBucket, Long.class, new EntityDefinitionAndAddKey.Factory())
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new AddTypeLoader(applicationDiagnosticDataDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(entityIdVsAddTypeVsAddIdCache);
        resettableCaches.add(entityIdVsAddTypeVsAddIdCache);

        //metricId -> List of parent virtual metricIds
        childMetricIdVsParentVirtualMetricIdCache = RedisStoreBackedCollectionsCache.Builder
                .newInstance("ChildMetricIdVsParentVirtualMetricId")
                .storeAdapter(CacheKeyFamily.childMetricIdVsParentVirtualMetricBucket, Long.class)
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new ParentMetricLoader(metricDao, persistenceManager))
                .cacheStore(cacheStore)
                .nullCacheTtl(METRIC_RELATED_TTL_SEC)
                .build();
        // Child metric id maps to its parent virtual metric ids. The nullCacheTtl is 604800
        // seconds (7 days), while the read TTL stays at localCacheTtl.
        allCaches.add(childMetricIdVsParentVirtualMetricIdCache);
        resettableCaches.add(childMetricIdVsParentVirtualMetricIdCache);

        // Account id plus machine internal name maps to a machine id. The local read TTL is one
        // day, matching the other machine lookups above.
        accountIdVsMachineInternalNameVsMachineIdCache = RedisStoreBackedCache.Builder
                .newInstance("AccountIdVsMachineInternalNameVsMachineIdCache")
                .storeAdapter(CacheKeyFamily.accountIdVsMachineNameVsMachineIdBucket, Long.class, new AccountMachineInternalNameKey.Factory())
                .localCacheReadTtlInSeconds(ONE_DAY_TTL)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new MachineNameLoader(machineInstanceDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(accountIdVsMachineInternalNameVsMachineIdCache);
        resettableCaches.add(accountIdVsMachineInternalNameVsMachineIdCache);

        // Account-wide metric id plus application id maps to an application-scoped metric id. Like
        // the parent-metric cache, its nullCacheTtl is 604800 seconds.
        accountWideMetricIdVsAppIdVsMetricIdCache = RedisStoreBackedCache.Builder
                .newInstance("AccountWideMetricIdVsAppIdVsMetricId")
                .storeAdapter(CacheKeyFamily.accountWideMetricIdVsAppIdVsMetricIdBucket, Long.class, new AccountWideMetricIdApplicationIdKey.Factory())
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new AccountWideMetricLoader(metricDao, persistenceManager))
                .cacheStore(cacheStore)
                .nullCacheTtl(METRIC_RELATED_TTL_SEC)
                .build();
        allCaches.add(accountWideMetricIdVsAppIdVsMetricIdCache);
        resettableCaches.add(accountWideMetricIdVsAppIdVsMetricIdCache);

        // This cache builds its StoreAdapter and DefaultSerializer explicitly around
        // AppIdNodeNameKey.Factory. The read TTL is one day, but the nullCacheTtl is
        // localCacheTtl, so the two are set independently.
        appIdAndNodeNameVsNodeIdCache = RedisStoreBackedCache.Builder
                .newInstance("AppIdVsNodeNameVsNodeId")
                .storeAdapter(new StoreAdapter(CacheKeyFamily.appIdVsNameVsNodeIdBucket, new DefaultSerializer<>(new AppIdNodeNameKey.Factory(), Long.class)))
                .localCacheReadTtlInSeconds(ONE_DAY_TTL)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new AppIdAndNodeNameVsNodeIdValueLoader(applicationComponentNodeDao, persistenceManager))
                .cacheStore(cacheStore)
                .nullCacheTtl(localCacheTtl)
                .build();
        allCaches.add(appIdAndNodeNameVsNodeIdCache);
        resettableCaches.add(appIdAndNodeNameVsNodeIdCache);

        // The builders from here through SEPConfigs set only a loader and DEFAULT_LOCAL_CACHE_TTL.
        // No store adapter, store or verification callback is configured, and none of these caches
        // are placed in resettableCaches.
        RedisStoreBackedCache.Builder<Long, TimestampedObject<ApplicationDiagnosticDataInfo>> builderAddInfoDefs = RedisStoreBackedCache.Builder.newInstance("ApplicationDiagnosticDataInfos");
        builderAddInfoDefs.valueLoader(new TimestampedObjectLoader<Long, ApplicationDiagnosticDataInfo>()).
                localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL);
        addInfoCache = builderAddInfoDefs.build();
        allCaches.add(addInfoCache);

        // JMX metric rules per id, each array wrapped in a TimestampedObject.
        RedisStoreBackedCache.Builder<Long, TimestampedObject<JMXMetricRule[]>> builder1 = RedisStoreBackedCache.Builder.newInstance("JMXRules");
        builder1.valueLoader(new TimestampedObjectLoader<Long, JMXMetricRule[]>()).
                localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL);
        jmxRulesCache = builder1.build();
        allCaches.add(jmxRulesCache);

        RedisStoreBackedCache.Builder<Long, TimestampedObject<CustomExitPointDefinitons>> builderCustomDefs = RedisStoreBackedCache.Builder.newInstance("CustomExitPointDefinitions");
        builderCustomDefs.valueLoader(new TimestampedObjectLoader<Long, CustomExitPointDefinitons>()).
                localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL);
        customExitPointDefinitionsCache = builderCustomDefs.build();
        allCaches.add(customExitPointDefinitionsCache);

        RedisStoreBackedCache.Builder<Long, TimestampedObject<Config.AutoDiscoveryBackendConfigsHolder>> builderAutodiscoveryBackendConfig = RedisStoreBackedCache.Builder.newInstance("AutoDiscoveryBackendConfigsHolder");
        builderAutodiscoveryBackendConfig.valueLoader(new TimestampedObjectLoader<Long, Config.AutoDiscoveryBackendConfigsHolder>()).
                localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL);
        autodiscoveryBackendConfigCache = builderAutodiscoveryBackendConfig.build();
        allCaches.add(autodiscoveryBackendConfigCache);

        RedisStoreBackedCache.Builder<Long, TimestampedObject<InfoPointConfigsCache>> builderInfoPoints = RedisStoreBackedCache.Builder.newInstance("InfoPointConfigs");
        builderInfoPoints.valueLoader(new TimestampedObjectLoader<Long, InfoPointConfigsCache>()).
                localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL);
        infoPointsConfigsCache = builderInfoPoints.build();
        allCaches.add(infoPointsConfigsCache);

        // SEP wrappers use their own SEPDefinitionsWrapperLoader. The value is stored bare, not
        // wrapped in TimestampedObject.
        RedisStoreBackedCache.Builder<Long, ServiceEndpointDefinitionsWrapper> builderSEPWrapper = RedisStoreBackedCache.Builder.newInstance("SEPWrappers");
        builderSEPWrapper.valueLoader(new SEPDefinitionsWrapperLoader()).
                localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL);
        sepDefinitionsWrapperCache = builderSEPWrapper.build();
        allCaches.add(sepDefinitionsWrapperCache);

        RedisStoreBackedCache.Builder<Long, TimestampedObject<ServiceEndpointMatchConfig[]>> builderSEPConfigs = RedisStoreBackedCache.Builder.newInstance("SEPConfigs");
        builderSEPConfigs.valueLoader(new TimestampedObjectLoader<Long, ServiceEndpointMatchConfig[]>()).
                localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL);
        sepConfigsCache = builderSEPConfigs.build();
        allCaches.add(sepConfigsCache);

        // Account id plus UA name resolves to a UA id, loaded through uaAgentDao.
        accountIdAndUaNameVsUaId = RedisStoreBackedCache.Builder
                .newInstance("AccountIdAndUaNameVsUaId")
                .storeAdapter(CacheKeyFamily.accountIdAndUaNameVsUaIdBucket, Long.class, new AccountIdAndUaNameKey.Factory())
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new UaNameLoader(uaAgentDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(accountIdAndUaNameVsUaId);
        resettableCaches.add(accountIdAndUaNameVsUaId);

        // A collection cache: one account id plus UA id maps to the group ids. The serializer is
        // built explicitly around AccountIdAndUaIdKey.Factory.
        accountIdAndUaIdVsUaGroupId = RedisStoreBackedCollectionsCache.Builder
                .newInstance("AccountIdAndUaIdVsUaGroupId")
                .storeAdapter(new StoreAdapter(CacheKeyFamily.accountIdAndUaIdVsUaGroupIdBucket, new DefaultSerializer<>(new AccountIdAndUaIdKey.Factory(), Long.class)))
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new UaIdLoader(uaGroupAgentDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(accountIdAndUaIdVsUaGroupId);
        resettableCaches.add(accountIdAndUaIdVsUaGroupId);

        // Account id plus UA group id maps to a single rulebook id, loaded through the group-book
        // DAO.
        accountIdAndUaGroupIdVsUaRulebookId = RedisStoreBackedCache.Builder
                .newInstance("AccountIdAndUaGroupIdVsUaRulebookId")
                .storeAdapter(CacheKeyFamily.accountIdAndUaGroupIdVsUaRulebookIdBucket, Long.class, new AccountIdAndUaGroupIdKey.Factory())
                .localCacheReadTtlInSeconds(localCacheTtl)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new UaGroupIdLoader(uaGroupDao, persistenceManager))
                .cacheStore(cacheStore)
                .build();
        allCaches.add(accountIdAndUaGroupIdVsUaRulebookId);
        resettableCaches.add(accountIdAndUaGroupIdVsUaRulebookId);

        // Rulebook protos keyed by rulebook id, built with the same positional overload as the
        // other proto caches.
        final UaRulebookValueLoader uaRulebookValueLoader = new UaRulebookValueLoader(uaRulebookDao, persistenceManager);

        uaRulebooksCache = RedisStoreBackedCache.Builder
                .build("UaRulebooks",
                        CacheKeyFamily.uaRulebookMapKeyBucket,
                        cacheStore,
                        UaRulebookProto.UaRulebook.PARSER,
                        UaRulebookProto.UaRulebook.class,
                        uaRulebookValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(uaRulebooksCache);
        resettableCaches.add(uaRulebooksCache);

        final UaConfigurationValueLoader uaConfigurationValueLoader = new UaConfigurationValueLoader(uaConfigurationDao, persistenceManager);
        // Built like the other proto caches, but this one is assigned only to its field and added
        // to neither registry.
        uaConfigurationsCache = RedisStoreBackedCache.Builder.build("UaConfigurations",
                                                                    CacheKeyFamily.uaConfigurationEntityMapKeyBucket,
                                                                    cacheStore,
                                                                    UaConfigurationProto.UaConfiguration.PARSER,
                                                                    UaConfigurationProto.UaConfiguration.class,
                                                                    uaConfigurationValueLoader,
                                                                    localCacheTtl,
                                                                    verificationFactorCallback);

        // Both the store adapter and the store are explicitly null, and the read TTL is
        // DEFAULT_LOCAL_CACHE_TTL. The cache is registered only in allCaches.
        dashboardIdVsAccountIdCache = RedisStoreBackedCache.Builder
                .newInstance("DashBoardAccountId")
                .storeAdapter(null)
                .cacheStore(null)
                .localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(new DashboardAccountIdValueLoader(dashboardDao, persistenceManager))
                .build();
        allCaches.add(dashboardIdVsAccountIdCache);

        final AccountIdAndSimMachineHostIdVsSimMachineIdValueLoader accountIdAndSimMachineHostIdVsSimMachineIdValueLoader =
                new AccountIdAndSimMachineHostIdVsSimMachineIdValueLoader(this.simMachineDao, this.persistenceManager);
        // Account id plus SIM machine host id resolves to a SIM machine id with a one-day read
        // TTL. Note that this builder uses this.cacheStore.
        accountIdAndSimMachineHostIdVsSimMachineId = RedisStoreBackedCache.Builder.
                newInstance("AccountAndSimMachineHostIdVsSimMachineId")
                .storeAdapter(CacheKeyFamily.accountIdAndSimMachineHostIdVsSimMachineIdBucket,
                        Long.class, new AccountIdAndSimMachineHostId.Factory())
                .localCacheReadTtlInSeconds(ONE_DAY_TTL)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(accountIdAndSimMachineHostIdVsSimMachineIdValueLoader)
                .cacheStore(this.cacheStore)
                .build();
        allCaches.add(accountIdAndSimMachineHostIdVsSimMachineId);
        resettableCaches.add(accountIdAndSimMachineHostIdVsSimMachineId);

        // A Guava LoadingCache, unlike everything else here. Entries expire one hour after they
        // are written, and the cache is kept out of both registries, so operations that walk
        // allCaches never reach it.
        DefaultBaselinesCacheLoader defaultBaselinesCacheLoader = new DefaultBaselinesCacheLoader();
        defaultBaselines = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build(defaultBaselinesCacheLoader);
        defaultBaselines.invalidateAll();

        JMXInstanceNameValueLoader jmxInstanceNameValueLoader = new JMXInstanceNameValueLoader(jmxInstanceNameDao, persistenceManager);
        // Store adapter and store are null, and the read TTL is 86400 seconds. Unlike the
        // dashboard cache, this one is also added to resettableCaches.
        jmxInstanceNameCache = RedisStoreBackedCache.Builder
                .newInstance("JMXInstanceName")
                .storeAdapter(null)
                .cacheStore(null)
                .localCacheReadTtlInSeconds(ONE_DAY_TTL)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(jmxInstanceNameValueLoader)
                .build();
        allCaches.add(jmxInstanceNameCache);
        resettableCaches.add(jmxInstanceNameCache);

        // Uses the same DAO as JMXInstanceName, but goes through the composite-key loader.
        JMXInstanceNameCompositeKeyLoader jmxInstanceNameCompositeKeyLoader = new JMXInstanceNameCompositeKeyLoader(jmxInstanceNameDao, persistenceManager);
        jmxInstanceCompositeKeyCache = RedisStoreBackedCache.Builder
                .newInstance("JMXInstanceCompositeKey")
                .storeAdapter(null)
                .cacheStore(null)
                .localCacheReadTtlInSeconds(ONE_DAY_TTL)
                .verificationFactorCallback(verificationFactorCallback)
                .valueLoader(jmxInstanceNameCompositeKeyLoader)
                .build();
        allCaches.add(jmxInstanceCompositeKeyCache);
        resettableCaches.add(jmxInstanceCompositeKeyCache);
        // This runs last, after every field holds its new instance and both registries are filled.
        metricQueryAdminService.resetMetadataCaches();
    }


}
