package com.appdynamics.metadata.cache.entitycache;

import appdynamics.pb.Config;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.cache.entitycache.loaders.IdentityValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.UserValueLoader;
import com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.JMXInstanceNameProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metadata.protobuf.generated.UaConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.UaRulebookProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.metric.query.MetricMetadataService;
import com.appdynamics.metric.query.MetricMetadataStatisticsService;
import com.appdynamics.metric.query.MetricQueryAdminService;
import com.appdynamics.platform.Container;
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
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.CacheDebugSupport;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.appdynamics.platform.services.cache.redis.RedisCacheStore;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.ISimMachineEntityToSimMachineProtoConverter;
import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.configurations.IUaConfigurationDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupAgentDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupBookDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.InfoPointConfigsCache;
import com.fenvetra.ee.rest.controller.request.ApplicationDiagnosticDataInfo;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.slf4j.Logger;
import org.slf4j.Marker;

public abstract class BaseMetadataCache implements IMetadataCache, CacheAdmin, Preloader
{
    private static final Logger logger = RepetitiveMessageLogManager.getLogger(BaseMetadataCache.class.getName(), 10,
                                                                               TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.METADATA_CACHE});

    /**
     * A static ThreadLocal, so the flag is per thread but shared by every instance of this class;
     * a thread that never set it reads null, not false.
     */
    private static final ThreadLocal<Boolean> ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL = new ThreadLocal<>();

    public static final char DELIMITER = ':';
    public static final long CONTROLLER_INSTANCE_ID = 1L;

    /**
     * Static and volatile, so a change made on one thread is seen at once by all threads and all
     * instances.
     */
    private static volatile boolean printStackTraceForNotFoundCase = false;
    /**
     * 7 days is 604,800 seconds, well within int range, so the cast does not truncate.
     */
    private static final int METRIC_RELATED_TTL_SEC = (int) TimeUnit.DAYS.toSeconds(7L);
    /**
     * 1 day is 86,400 seconds.
     */
    private static final int ONE_DAY_TTL = (int) TimeUnit.DAYS.toSeconds(1L);

    private static final String METADATA_CACHE_COUNT_METRIC_NAME = "JVM|Caches|Metadata Cache|Count";

    /**
     * 1 hour is 3,600 seconds.
     */
    private static final int ACCOUNT_RELATED_TTL_SEC = (int) TimeUnit.HOURS.toSeconds(1L);

    /**
     * Volatile so a thread that finishes initialization publishes the flag to readers on other
     * threads without locking.
     */
    private volatile boolean initialized = false;


    private final Container container;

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
    private final ISimMachineEntityToSimMachineProtoConverter simMachineEntityToProtoConverter;




    /**
     * These caches are package-private only so tests can reach them; production code should go
     * through the cache methods.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCache<Long, MachineInstanceProto.MachineInstance> machinesCache;

    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsMachineInstanceIdsCache;

    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCache<Long, SimMachineProto.SimMachine> simMachinesCache;

    private StoreBackedCache<Long, ApplicationProto.Application> applicationsCache;
    private StoreBackedCache<Long, TierProto.Tier> tierCache;
    private StoreBackedCache<Long, AccountProto.Account> accountsCache;
    private StoreBackedCache<String, Long> accountsCacheByName;
    private StoreBackedCache<Long, AccountConfigurationProto.AccountConfiguration> accountConfigurationsCache;

    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCache<Long, NodeProto.Node> nodesCache;

    private StoreBackedCache<Long, AgentProto.Agent> agentsCache;

    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameVsMetricIdCache;
    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameWithColonVsMetricIdCache;
    private StoreBackedCache<AccountWideMetricIdApplicationIdKey, Long> accountWideMetricIdVsAppIdVsMetricIdCache;

    private StoreBackedCache<Long, UserProto.User> userCache;
    private StoreBackedCache<String, Long> userNameCache;

    private StoreBackedCache<Long, IdentityProto.Identity> identityCache;
    private StoreBackedCache<String,Long> identityMappedEntityCache;

    private StoreBackedCache<Long, BTProto.BT> btCache;

    private StoreBackedCache<Long, AddProto.Add> addCache;

    @SuppressWarnings("FieldCanBeLocal")
    private StoreBackedCache<Long, MetricBaselineProto.Baseline> baselinesCache;

    @SuppressWarnings({"FieldCanBeLocal"})
    private StoreBackedCache<EntityDefinitionAndAddKey, Long> entityIdVsAddTypeVsAddIdCache;

    private StoreBackedCache<Long, TimestampedObject<ApplicationDiagnosticDataInfo>> addInfoCache;
    private StoreBackedCache<Long, TimestampedObject<JMXMetricRule[]>> jmxRulesCache;
    private StoreBackedCache<Long, TimestampedObject<CustomExitPointDefinitons>> customExitPointDefinitionsCache;
    private StoreBackedCache<Long, TimestampedObject<Config.AutoDiscoveryBackendConfigsHolder>> autodiscoveryBackendConfigCache;
    private StoreBackedCache<Long, TimestampedObject<InfoPointConfigsCache>> infoPointsConfigsCache;

    private StoreBackedCache<Long, ServiceEndpointDefinitionsWrapper> sepDefinitionsWrapperCache;
    private StoreBackedCache<Long, TimestampedObject<ServiceEndpointMatchConfig[]>> sepConfigsCache;

    @VisibleForTesting
    StoreBackedCache<AccountMachineInternalNameKey, Long> accountIdVsMachineInternalNameVsMachineIdCache;


    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> machineIdVsNodeIds;
    @SuppressWarnings("FieldCanBeLocal")
    private StoreBackedCollectionsCache<Long, Long> childMetricIdVsParentVirtualMetricIdCache;
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> tierIdVsNodeIdCache;
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> appIdVsTierIdsCache;
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsAppIdsCache;

    private StoreBackedCollectionsCache<Long, Long> allAccountIdsCache;
    private StoreBackedCollectionsCache<Long, Long> applicationIdVsMobileAppIdsCache;
    private StoreBackedCache<Long, Long> mobileAppIdVsApplicationIdCache;
    @SuppressWarnings("FieldCanBeLocal")
    private StoreBackedCollectionsCache<Long, Long> appIdVsBtIdsCache;

    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsSimMachineIdsCache;

    @VisibleForTesting
    StoreBackedCache<AppIdNodeNameKey, Long> appIdAndNodeNameVsNodeIdCache;

    private StoreBackedCache<Long, JMXInstanceNameProto.JMXInstanceName> jmxInstanceNameCache;
    private StoreBackedCache<JMXInstanceNameCompositeKey, Long> jmxInstanceCompositeKeyCache;

    private StoreBackedCache<AccountIdAndUaNameKey, Long> accountIdAndUaNameVsUaId;
    private StoreBackedCollectionsCache<AccountIdAndUaIdKey, Long> accountIdAndUaIdVsUaGroupId;
    private StoreBackedCache<AccountIdAndUaGroupIdKey, Long> accountIdAndUaGroupIdVsUaRulebookId;

    private StoreBackedCache<AccountIdAndUaRulebookIdKey, UaRulebookProto.UaRulebook> uaRulebooksCache;
    private StoreBackedCache<AccountIdAndUaConfigurationNameKey, UaConfigurationProto.UaConfiguration> uaConfigurationsCache;

    @SuppressWarnings("FieldCanBeLocal")
    private StoreBackedCache<Long, Long> dashboardIdVsAccountIdCache;

    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCache<AccountIdAndSimMachineHostId, Long> accountIdAndSimMachineHostIdVsSimMachineId;


    private final IPersistenceManager persistenceManager;
    private final UserValueLoader userValueLoader;
    private final IdentityValueLoader identityValueLoader;

    /**
     * Size cap on the interning pool below; past 100,000 definitions Guava evicts entries, and
     * those definitions simply stop being shared.
     */
    private static final int MAXIMUM_SIZE_ENTITY_DEF_POOL = 100_000;

    // Interning pool: each definition maps to the first equal instance seen
    private final LoadingCache<MemoryEfficientEntityDefinition, MemoryEfficientEntityDefinition> entityDefinitionsPool = CacheBuilder.newBuilder()
            .maximumSize(MAXIMUM_SIZE_ENTITY_DEF_POOL).expireAfterAccess(7L, TimeUnit.DAYS)
            .build(new CacheLoader<MemoryEfficientEntityDefinition, MemoryEfficientEntityDefinition>()
            {
                @Override
                public MemoryEfficientEntityDefinition load(MemoryEfficientEntityDefinition key)
                {
                    // Returning the key unchanged makes the first definition loaded for a value
                    // the shared instance that every later equal definition resolves to. Once that
                    // entry is evicted, the next equal definition becomes the shared one, so
                    // callers must compare definitions with equals, not identity.
                    return key;
                }
            });

    /**
     * allCaches and resettableCaches are plain ArrayLists, so registration is expected to finish
     * before any reset or debug pass walks them.
     */
    private List<CacheDebugSupport> allCaches = new ArrayList<CacheDebugSupport>();
    private List<CacheDebugSupport> resettableCaches = new ArrayList<CacheDebugSupport>();

    /**
     * Switches all resettable caches to the given cache store. The metric metadata
     * stores follow only when the new store is a RedisCacheStore or null.
     *
     * @param cacheStore
     *            the new backing store, may be null
     */
    protected final void resetCacheStore(CacheStore<byte[]> cacheStore)
    {

        // The field is set before the caches are switched, so it already holds the new store while
        // the loop runs.
        this.cacheStore = cacheStore;

        // Only caches registered in resettableCaches follow the new store; caches that appear only
        // in allCaches keep the store they were built with.
        for (CacheDebugSupport cache : resettableCaches)
        {
            cache.resetCacheStore(cacheStore);
        }

        if (cacheStore == null || cacheStore instanceof RedisCacheStore)
        {
            // Casting null is legal, so a null store reaches the metric service as null. At this
            // point every resettable cache has already been switched, so in the else branch the
            // metric stores keep their previous store while the other caches use the new one.
            this.metricQueryAdminService.resetMetadataRedisStores((RedisCacheStore) cacheStore);
        }
        else if (logger.isWarnEnabled())
        {
            // getClass cannot be reached with null here, because null is handled by the first
            // branch.
            logger.warn("It is not allowed to change cacheStore for Metric caches to different then Redis or null. Requested cache store is {}", cacheStore.getClass().getName());
        }
    }

    /**
     * This field is not volatile, unlike initialized and defaultBaselines, so a thread other than
     * the one that called resetCacheStore is not guaranteed to see the new value.
     */
    private CacheStore<byte[]> cacheStore;
    private final MetricConfigMapService metricConfigMapService;
    private final MetricMetadataStatisticsService metricMetadataStatisticsService;
    private final MetricMetadataService metricMetadataService;
    private final MetricQueryAdminService metricQueryAdminService;
    /**
     * Volatile so that replacing the whole baseline cache is seen at once by other threads.
     */
    private volatile LoadingCache<Long, Long> defaultBaselines;

}
