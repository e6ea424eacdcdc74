/*
 * Keeps protobuf copies of accounts, applications, tiers, nodes, machines, sim machines, agents,
 * users, identities, business transactions, diagnostic data and Ua objects, plus id-to-id indexes
 * between them. These live in caches that, where a value loader is set, load from the database on
 * a miss. reset builds every cache over the shared byte store and registers it in allCaches, and
 * most also in resettableCaches so resetCacheStore can move them. Add methods put protos or
 * invalidate the indexes that refer to them, and remove methods drop an entity with its index
 * entries. Reads chain caches, such as machine to node ids to nodes to applications, and may run a
 * per-thread account check that only logs. Metric protos and metric config maps are handed to the
 * metric query services.
 */
package com.appdynamics.metadata.cache.entitycache;

import appdynamics.pb.Config;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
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
import com.appdynamics.metadata.cache.entitycache.loaders.IdentityValueLoader;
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
import com.appdynamics.metadata.cache.entitycache.loaders.UserValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.machine.MachineNameLoader;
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
import com.appdynamics.metadata.protobuf.generated.MetricProto;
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
import com.appdynamics.metric.query.MetricQueryConfigMapKey;
import com.appdynamics.platform.Container;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.AgentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentDao;
import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.appdynamics.platform.apm.db.ApplicationDiagnosticDataDao;
import com.appdynamics.platform.apm.db.DashboardDao;
import com.appdynamics.platform.apm.db.IdentityDao;
import com.appdynamics.platform.apm.db.JMXInstanceNameDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.MobileApplicationDao;
import com.appdynamics.platform.apm.db.UserDao;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.CacheDebugSupport;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.DefaultSerializer;
import com.appdynamics.platform.services.cache.RedisStoreBackedCache;
import com.appdynamics.platform.services.cache.RedisStoreBackedCollectionsCache;
import com.appdynamics.platform.services.cache.Stats;
import com.appdynamics.platform.services.cache.StoreAdapter;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.appdynamics.platform.services.cache.VerificationFactorGetter;
import com.appdynamics.platform.services.cache.redis.RedisCacheStore;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.ISimMachineEntityToSimMachineProtoConverter;
import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.books.UaBookEntity;
import com.appdynamics.ua.controller.db.configurations.IUaConfigurationDao;
import com.appdynamics.ua.controller.db.configurations.UaConfigurationEntity;
import com.appdynamics.ua.controller.db.groups.IUaGroupAgentDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupBookDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.DefaultBaselinesCacheLoader;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.InfoPointConfigsCache;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.rest.controller.request.ApplicationDiagnosticDataInfo;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import javax.validation.constraints.NotNull;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Subclasses set the local read TTL by overriding getCacheExpirationTimeInSecs and may override
 * the protected _clear and _put helpers. The constructor calls reset, which reads
 * getCacheExpirationTimeInSecs, so an override runs before the subclass's own fields are
 * initialized and sees their default values.
 */
public abstract class BaseMetadataCache implements IMetadataCache, CacheAdmin, Preloader
{
    /**
     * Static logger shared by every instance, built through RepetitiveMessageLogManager with the
     * metadata-cache marker attached to each message.
     */
    private static final Logger logger = RepetitiveMessageLogManager.getLogger(BaseMetadataCache.class.getName(), 10, TimeUnit.MINUTES.toMillis(1L), new Marker[]{Markers.METADATA_CACHE});

    /**
     * Per-thread marker that is non-null only while verifyEntityAccountId runs on that thread. A
     * nested call sees it and returns at once, so a cache lookup made during a verification cannot
     * start a second one.
     */
    private static final ThreadLocal<Boolean> ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL = new ThreadLocal<>();

    public static final char DELIMITER = ':';
    /**
     * Same value as the literal key 1L under which allAccountIdsCache stores the set of every
     * account id; addAccounts, removeAccount and getAllAccountIds all use that key.
     */
    public static final long CONTROLLER_INSTANCE_ID = 1L;

    private static volatile boolean printStackTraceForNotFoundCase = false;
    /**
     * 7 days, which is 604,800 seconds. Used as the null-result TTL of the child-to-parent virtual
     * metric cache and of the account-wide metric index.
     */
    private static final int METRIC_RELATED_TTL_SEC = (int) TimeUnit.DAYS.toSeconds(7L);
    /**
     * 1 day, which is 86,400 seconds. Local read TTL for the machine, sim machine, machine-name,
     * node-name and per-account machine caches.
     */
    private static final int ONE_DAY_TTL = (int) TimeUnit.DAYS.toSeconds(1L);

    private static final String METADATA_CACHE_COUNT_METRIC_NAME = "JVM|Caches|Metadata Cache|Count";

    /**
     * 1 hour, which is 3,600 seconds. Used only as the local TTL of accountsCache; the other
     * account caches use the value from getCacheExpirationTimeInSecs.
     */
    private static final int ACCOUNT_RELATED_TTL_SEC = (int) TimeUnit.HOURS.toSeconds(1L);

    /**
     * Readiness flag read and written through isInitialized and setInitialized, possibly from
     * different threads; volatile so a write is seen without locking. reset does not touch it.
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
     * Machine instance id to machine proto. addMachines fills it in batches, and
     * MachineInstanceValueLoader loads a missing id. Package-private so tests can inspect it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCache<Long, MachineInstanceProto.MachineInstance> machinesCache;

    /**
     * The value sets are merged by addAll in addMachines and shrunk one id at a time by
     * removeMachine; removeAccount drops the whole entry.
     */
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsMachineInstanceIdsCache; //Maps Account ID to Machine Instance IDs

    /**
     * Sim machine id to proto. addSimMachines writes it together with the account and host-id
     * index and the per-account id sets.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCache<Long, SimMachineProto.SimMachine> simMachinesCache;

    private StoreBackedCache<Long, ApplicationProto.Application> applicationsCache;
    private StoreBackedCache<Long, TierProto.Tier> tierCache;
    private StoreBackedCache<Long, AccountProto.Account> accountsCache;
    /**
     * Lower-cased account name to account id. Every writer and reader lowercases first
     * (_putAccountInCache, removeAccount, getAccountByName), so name lookups ignore case.
     */
    private StoreBackedCache<String, Long> accountsCacheByName;
    private StoreBackedCache<Long, AccountConfigurationProto.AccountConfiguration> accountConfigurationsCache;

    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCache<Long, NodeProto.Node> nodesCache;

    private StoreBackedCache<Long, AgentProto.Agent> agentsCache;

    /**
     * Application id plus exact metric name, mapped to metric id. MetricNameLoader loads misses,
     * and addMetricsInBatch and removeMetrics keep it in step with metric adds and removals.
     */
    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameVsMetricIdCache;
    /**
     * Same key type, but the name has every ':' replaced by '|'. For example, metric 'A:B' is
     * stored under 'A|B', which lets a lookup by the pipe form find a metric whose real name has
     * colons.
     */
    private StoreBackedCache<ApplicationIdMetricNameKey,Long> applicationIdVsMetricNameWithColonVsMetricIdCache;
    /**
     * Maps (account-wide metric id, application id) to metric id. It is written and invalidated
     * only for machine-agent metrics while multiple apps per machine are enabled.
     */
    private StoreBackedCache<AccountWideMetricIdApplicationIdKey, Long> accountWideMetricIdVsAppIdVsMetricIdCache;

    private StoreBackedCache<Long, UserProto.User> userCache;
    /**
     * Maps the key built by UserValueLoader.buildUserKey from name, security provider type and
     * account name to a user id. removeUser must rebuild exactly that key to drop an entry.
     */
    private StoreBackedCache<String, Long> userNameCache;

    private StoreBackedCache<Long, IdentityProto.Identity> identityCache;
    /**
     * Maps a mapped entity id to an identity id. It is built without a loader, so it holds only
     * ids put by getIdentityById and getIdentityByMappedEntityId.
     */
    private StoreBackedCache<String,Long> identityMappedEntityCache;

    private StoreBackedCache<Long, BTProto.BT> btCache;

    //all caches
    private StoreBackedCache<Long, AddProto.Add> addCache;

    /**
     * Baseline id to baseline proto, loaded through BaselineValueLoader and dropped one id at a
     * time by removeBaseline.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private StoreBackedCache<Long, MetricBaselineProto.Baseline> baselinesCache;

    /**
     * Maps (entity definition, diagnostic type, key) to a diagnostic data id. It is kept for every
     * entity type, while addCache holds protos only for the types includeADDProtoInCache accepts.
     */
    @SuppressWarnings({"FieldCanBeLocal"})
    private StoreBackedCache<EntityDefinitionAndAddKey, Long> entityIdVsAddTypeVsAddIdCache;

    /**
     * This cache and the TimestampedObject and SEP caches below are built in reset with only a
     * value loader and a local TTL. They are keyed by node, tier or application id as their
     * getters show.
     */
    private StoreBackedCache<Long, TimestampedObject<ApplicationDiagnosticDataInfo>> addInfoCache;
    private StoreBackedCache<Long, TimestampedObject<JMXMetricRule[]>> jmxRulesCache;
    private StoreBackedCache<Long, TimestampedObject<CustomExitPointDefinitons>> customExitPointDefinitionsCache;
    private StoreBackedCache<Long, TimestampedObject<Config.AutoDiscoveryBackendConfigsHolder>> autodiscoveryBackendConfigCache;
    private StoreBackedCache<Long, TimestampedObject<InfoPointConfigsCache>> infoPointsConfigsCache;

    private StoreBackedCache<Long, ServiceEndpointDefinitionsWrapper> sepDefinitionsWrapperCache;
    private StoreBackedCache<Long, TimestampedObject<ServiceEndpointMatchConfig[]>> sepConfigsCache;

    /**
     * Maps (account id, machine internal name) to machine id. addMachines writes it and
     * removeMachine drops one key, which is why removeMachine needs the internal name.
     */
    @VisibleForTesting
    StoreBackedCache<AccountMachineInternalNameKey, Long> accountIdVsMachineInternalNameVsMachineIdCache;


    /**
     * Grows one node at a time through addNodeToMachine and shrinks by named node ids through
     * removeNodes and removeMachineToNodesRelationsFromCache; removeMachine drops the whole entry.
     */
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> machineIdVsNodeIds;   //Maps Machine Instance ID to Node IDs
    /**
     * Child metric id to the ids of virtual metrics built from it. addMetricsInBatch adds parent
     * ids to each child's set, and removeMetrics drops both whole keys and single parent ids.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private StoreBackedCollectionsCache<Long, Long> childMetricIdVsParentVirtualMetricIdCache;
    /**
     * Tier id to node ids. Most write paths invalidate whole entries instead of editing them, so
     * the next read reloads the full set through TierIdVsNodeIdsValueLoader; removeNodeFromTier
     * removes a single id.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> tierIdVsNodeIdCache;
    /**
     * Application id to tier ids. addTierIdToCache adds one id, and the tier and application
     * remove methods drop one id or the whole entry.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> appIdVsTierIdsCache;
    /**
     * Account id to application ids. addApplications, addAccounts, removeApplications and
     * removeAccount invalidate whole entries so the set reloads through
     * AccountIdVsAppIdsValueLoader.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsAppIdsCache;

    /**
     * Holds a single entry, under key 1L, whose value is the set of every account id; addAccounts
     * and removeAccount invalidate that entry.
     */
    private StoreBackedCollectionsCache<Long, Long> allAccountIdsCache;
    private StoreBackedCollectionsCache<Long, Long> applicationIdVsMobileAppIdsCache;
    /**
     * Mobile application id to its parent application id, the reverse of
     * applicationIdVsMobileAppIdsCache. addMobileApplicationToApp and
     * removeMobileApplicationFromApp update both together.
     */
    private StoreBackedCache<Long, Long> mobileAppIdVsApplicationIdCache;
    @SuppressWarnings("FieldCanBeLocal")
    private StoreBackedCollectionsCache<Long, Long> appIdVsBtIdsCache;

    /**
     * Account id to sim machine ids, merged by addSimMachines and shrunk by removeSimMachine.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsSimMachineIdsCache;

    /**
     * Maps (application id, node name) to node id. addNodes puts an entry when
     * AppIdNodeNameKey.fromNode gives a key, and _clearNodesFromCache rebuilds the key from the
     * node proto to drop it.
     */
    @VisibleForTesting
    StoreBackedCache<AppIdNodeNameKey, Long> appIdAndNodeNameVsNodeIdCache;

    private StoreBackedCache<Long, JMXInstanceNameProto.JMXInstanceName> jmxInstanceNameCache;
    private StoreBackedCache<JMXInstanceNameCompositeKey, Long> jmxInstanceCompositeKeyCache;

    /**
     * The three Ua index caches form a chain: (account, Ua name) to Ua id, (account, Ua id) to
     * group ids, and (account, group id) to the current rulebook id that keys uaRulebooksCache.
     */
    private StoreBackedCache<AccountIdAndUaNameKey, Long> accountIdAndUaNameVsUaId;
    private StoreBackedCollectionsCache<AccountIdAndUaIdKey, Long> accountIdAndUaIdVsUaGroupId;
    private StoreBackedCache<AccountIdAndUaGroupIdKey, Long> accountIdAndUaGroupIdVsUaRulebookId;

    private StoreBackedCache<AccountIdAndUaRulebookIdKey, UaRulebookProto.UaRulebook> uaRulebooksCache;
    private StoreBackedCache<AccountIdAndUaConfigurationNameKey, UaConfigurationProto.UaConfiguration> uaConfigurationsCache;

    /**
     * Dashboard id to account id. Only getAccountIdByEntity reads it, for DASHBOARD, and the
     * removeDashboard methods invalidate it.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private StoreBackedCache<Long, Long> dashboardIdVsAccountIdCache;

    /**
     * Maps (account id, host id) to sim machine id. Within one addSimMachines call, only the first
     * sim machine seen for a pair is written.
     */
    @SuppressWarnings("FieldCanBeLocal")
    @VisibleForTesting
    StoreBackedCache<AccountIdAndSimMachineHostId, Long> accountIdAndSimMachineHostIdVsSimMachineId;


    /**
     * Passed to every value loader built in reset.
     */
    private final IPersistenceManager persistenceManager;
    /**
     * Kept as a field because userCache loads through it and userNameCache loads through its
     * loadIdsForKeys method.
     */
    private final UserValueLoader userValueLoader;
    /**
     * Kept as a field because getIdentityByMappedEntityId calls it directly when the mapped-entity
     * index misses.
     */
    private final IdentityValueLoader identityValueLoader;

    /**
     * Upper bound on entityDefinitionsPool. When it is reached Guava evicts entries, and a later
     * equal definition becomes the canonical instance instead.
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
                    // Returning the key makes the first requested instance the one every later
                    // equal request gets. That holds until the entry is evicted by the size limit
                    // or after 7 days without access.
                    return key;
                }
            });

    /**
     * Every cache built in reset plus the metric statistics caches. getStats, clearAllCaches and
     * the verification methods walk this list, so a cache left out of it is absent from all of
     * them.
     */
    private List<CacheDebugSupport> allCaches = new ArrayList<CacheDebugSupport>();
    /**
     * Caches whose backing store follows resetCacheStore. A cache present only in allCaches keeps
     * the store it was built with until the next reset.
     */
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

        // Stored first so the next reset, isInMemoryCache, getStats and reportMetrics all use the
        // new store.
        this.cacheStore = cacheStore;

        // Every resettable cache switches to the new store; caches registered only in allCaches
        // stay where they were.
        for (CacheDebugSupport cache : resettableCaches)
        {
            cache.resetCacheStore(cacheStore);
        }

        // Null passes this test too and casts to a null RedisCacheStore, so a null store is also
        // handed to the metric metadata service.
        if (cacheStore == null || cacheStore instanceof RedisCacheStore)
        {
            this.metricQueryAdminService.resetMetadataRedisStores((RedisCacheStore) cacheStore);
        }
        else if (logger.isWarnEnabled())
        {
            // Any other store type leaves the metric metadata stores where they were; only this
            // warning records the request.
            logger.warn("It is not allowed to change cacheStore for Metric caches to different then Redis or null. Requested cache store is {}", cacheStore.getClass().getName());
        }
    }

    /**
     * Shared byte store behind the store-backed caches. Null means in-memory only (see
     * isInMemoryCache). It is replaced by resetCacheStore and read again by each reset.
     */
    private CacheStore<byte[]> cacheStore;
    private final MetricConfigMapService metricConfigMapService;
    private final MetricMetadataStatisticsService metricMetadataStatisticsService;
    private final MetricMetadataService metricMetadataService;
    private final MetricQueryAdminService metricQueryAdminService;
    /**
     * Application id to default baseline id, in a plain Guava cache whose entries expire one hour
     * after write. Volatile because reset swaps in a new instance.
     */
    private volatile LoadingCache<Long, Long> defaultBaselines;

    /**
     * Stores the collaborators, then calls reset, which needs every DAO, the cache store and the
     * metric services assigned here. metricMetadataService and metricQueryAdminService fail fast
     * with a NullPointerException; the other arguments are not checked here.
     */
    protected BaseMetadataCache(MetricDao metricDao,
                                AccountDao accountDao,
                                IPersistenceManager persistenceManager,
                                Container container,
                                UserDao userDao,
                                ApplicationDao applicationDao,
                                MobileApplicationDao mobileApplicationDao,
                                ApplicationComponentDao componentDao,
                                MachineInstanceDao machineInstanceDao,
                                ApplicationComponentNodeDao applicationComponentNodeDao,
                                ApplicationDiagnosticDataDao applicationDiagnosticDataDao,
                                AgentDao agentDao,
                                IdentityDao identityDao,
                                IUaAgentDao uaAgentDao,
                                IUaGroupAgentDao uaGroupAgentDao,
                                IUaBookDao uaBookDao,
                                IUaGroupBookDao uaGroupBookDao,
                                IUaConfigurationDao uaConfigurationDao,
                                DashboardDao dashboardDao,
                                ISimMachineDao simMachineDao,
                                ISimMachineEntityToSimMachineProtoConverter simMachineEntityToProtoConverter,
                                CacheStore<byte[]> cacheStore,
                                MetricConfigMapService metricConfigMapService,
                                MetricMetadataService metricMetadataService,
                                MetricQueryAdminService metricQueryAdminService,
                                MetricMetadataStatisticsService metricMetadataStatisticsService,
                                JMXInstanceNameDao jmxInstanceNameDao) {
        this.persistenceManager = persistenceManager;
        this.metricDao = metricDao;
        this.accountDao = accountDao;
        this.applicationDao = applicationDao;
        this.mobileApplicationDao = mobileApplicationDao;
        this.componentDao = componentDao;
        this.cacheStore = cacheStore;
        this.container = container;
        this.machineInstanceDao = machineInstanceDao;
        this.applicationComponentNodeDao = applicationComponentNodeDao;
        this.applicationDiagnosticDataDao = applicationDiagnosticDataDao;
        this.agentDao = agentDao;
        this.uaAgentDao = uaAgentDao;
        this.uaGroupAgentDao = uaGroupAgentDao;
        this.uaRulebookDao = uaBookDao;
        this.uaGroupDao = uaGroupBookDao;
        this.uaConfigurationDao = uaConfigurationDao;
        this.dashboardDao = dashboardDao;
        this.userValueLoader = new UserValueLoader(userDao, persistenceManager);
        this.identityValueLoader = new IdentityValueLoader(identityDao, persistenceManager);
        this.metricConfigMapService = metricConfigMapService;
        this.metricMetadataService = Objects.requireNonNull(metricMetadataService, "metricMetadataService parameter is null!");
        this.metricQueryAdminService = Objects.requireNonNull(metricQueryAdminService, "metricQueryAdminService parameter is null!");
        this.simMachineDao = simMachineDao;
        this.simMachineEntityToProtoConverter = simMachineEntityToProtoConverter;
        this.metricMetadataStatisticsService = metricMetadataStatisticsService;
        this.jmxInstanceNameDao = jmxInstanceNameDao;

        // Must stay last, because reset builds loaders and caches from the fields assigned above.
        reset();
    }

    /**
     * Rebuilds every cache against the current cacheStore and re-registers it. Local contents of
     * the old cache objects go with them, and the metric query caches are reset last. Clearing
     * both lists first means a repeated call does not register duplicates.
     */
    @Override
    public void reset() {
        allCaches.clear();
        resettableCaches.clear();
        // Registers the metric statistics caches first, so they also appear in getStats,
        // clearAllCaches and the verification checks.
        metricMetadataStatisticsService.addTo(allCaches);
        // Is -1 unless a subclass overrides getCacheExpirationTimeInSecs. Most caches below use it
        // as their local read TTL; the machine, name and JMX lookups use ONE_DAY_TTL instead, and
        // accounts use ACCOUNT_RELATED_TTL_SEC.
        final int localCacheTtl = getCacheExpirationTimeInSecs();
        // One verification callback is shared by every cache below that is given one.
        final VerificationFactorGetter verificationFactorCallback = VerificationFactorGetterFactory.get();


        //Machine instance cache
        final MachineInstanceValueLoader machineInstanceValueLoader = new MachineInstanceValueLoader(this.machineInstanceDao, this.persistenceManager, this);

        // (int) TimeUnit.DAYS.toSeconds(1) is the same 86,400 seconds as ONE_DAY_TTL.
        machinesCache = RedisStoreBackedCache.Builder
                .build("Machines",
                        CacheKeyFamily.machineInstanceMapKeyBucket,
                        cacheStore,
                        MachineInstanceProto.MachineInstance.PARSER,
                        MachineInstanceProto.MachineInstance.class,
                        machineInstanceValueLoader,
                        (int)TimeUnit.DAYS.toSeconds(1),
                        verificationFactorCallback);
        allCaches.add(machinesCache);
        resettableCaches.add(machinesCache);
        // A collections cache: each value is a set of ids that add and addAll merge into, and
        // invalidate with ids removes from, rather than replacing the whole value.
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

        // Uses the same key bucket as accountsCache; the two differ in key type, lower-cased name
        // strings here and numeric ids there.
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

        // No value loader or verification callback is configured. Its entries come from puts, such
        // as those in addMetricsInBatch, and from the shared store.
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
        allCaches.add(userCache);
        resettableCaches.add(userCache);

        // Like userCache above, it is built with a null cache store and DEFAULT_LOCAL_CACHE_TTL.
        // It shares userValueLoader, whose loadIdsForKeys turns name keys into ids, so a name
        // lookup yields only an id.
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
        allCaches.add(identityCache);
        resettableCaches.add(identityCache);

        // Null loader and null store: entries exist only after the identity lookup methods put
        // them.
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

        final BTValueLoader btValueLoader = new BTValueLoader(persistenceManager, this);
        // Registered in allCaches but not in resettableCaches, so resetCacheStore leaves it on the
        // store passed here.
        btCache = RedisStoreBackedCache.Builder
                .build("BT",
                        CacheKeyFamily.btBucket,
                        cacheStore,
                        BTProto.BT.PARSER,
                        BTProto.BT.class,
                        btValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
        allCaches.add(btCache);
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
        // Also registered only in allCaches; it holds protos only for the entity types accepted by
        // includeADDProtoInCache.
        addCache = RedisStoreBackedCache.Builder
                .build("ApplicationDiagnosticData",
                        CacheKeyFamily.addBucket,
                        cacheStore,
                        AddProto.Add.PARSER,
                        AddProto.Add.class,
                        addValueLoader,
                        localCacheTtl,
                        verificationFactorCallback);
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
        allCaches.add(childMetricIdVsParentVirtualMetricIdCache);
        resettableCaches.add(childMetricIdVsParentVirtualMetricIdCache);

        // Keyed through AccountMachineInternalNameKey.Factory. It is filled eagerly by addMachines
        // and otherwise loaded by MachineNameLoader.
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

        // Null results are kept for METRIC_RELATED_TTL_SEC (7 days) through nullCacheTtl, the same
        // as the child-to-parent metric cache above.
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

        // Built with an explicit StoreAdapter around a DefaultSerializer instead of the
        // three-argument storeAdapter shortcut. Null results use localCacheTtl as their TTL.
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

        // The next six caches set only a value loader and DEFAULT_LOCAL_CACHE_TTL. None gets a
        // store adapter, cache store or verification callback, and none joins resettableCaches.
        RedisStoreBackedCache.Builder<Long, TimestampedObject<ApplicationDiagnosticDataInfo>> builderAddInfoDefs = RedisStoreBackedCache.Builder.newInstance("ApplicationDiagnosticDataInfos");
        builderAddInfoDefs.valueLoader(new TimestampedObjectLoader<Long, ApplicationDiagnosticDataInfo>()).
                localCacheReadTtlInSeconds(DEFAULT_LOCAL_CACHE_TTL);
        addInfoCache = builderAddInfoDefs.build();
        allCaches.add(addInfoCache);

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
        // Registered in neither list, so it is absent from getStats and clearAllCaches and ignores
        // resetCacheStore; clearCache(ACCOUNT) still nukes it directly.
        uaConfigurationsCache = RedisStoreBackedCache.Builder.build("UaConfigurations",
                                                                    CacheKeyFamily.uaConfigurationEntityMapKeyBucket,
                                                                    cacheStore,
                                                                    UaConfigurationProto.UaConfiguration.PARSER,
                                                                    UaConfigurationProto.UaConfiguration.class,
                                                                    uaConfigurationValueLoader,
                                                                    localCacheTtl,
                                                                    verificationFactorCallback);

        // Store adapter and cache store are both null, so dashboard-to-account ids are cached only
        // in this process.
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

        // Default baselines use a plain Guava loading cache instead of a store-backed one. They
        // expire one hour after write and are not part of allCaches.
        DefaultBaselinesCacheLoader defaultBaselinesCacheLoader = new DefaultBaselinesCacheLoader();
        defaultBaselines = CacheBuilder.newBuilder().expireAfterWrite(1, TimeUnit.HOURS).build(defaultBaselinesCacheLoader);
        defaultBaselines.invalidateAll();

        JMXInstanceNameValueLoader jmxInstanceNameValueLoader = new JMXInstanceNameValueLoader(jmxInstanceNameDao, persistenceManager);
        // The two JMX instance caches are local-only, like the dashboard cache, but are registered
        // as resettable.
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
        // Resets the metric metadata caches owned by the metric query admin service, which this
        // method does not build itself.
        metricQueryAdminService.resetMetadataCaches();
    }

    @Override
    public Boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean value) {
        this.initialized = value;
    }

    /**
     * True when no shared store was given to the constructor or resetCacheStore set it to null.
     */
    protected boolean isInMemoryCache() {
        return cacheStore == null;
    }

    /**
     * Read once per reset into localCacheTtl, so a subclass override takes effect only on the next
     * reset.
     */
    protected int getCacheExpirationTimeInSecs() {
        // Default to -1 meaning there is no RTTL
        return -1;
    }

    /**
     * Collects every key derived from the given metrics, then invalidates each cache in batch.
     * That covers the protos by id, both name indexes, the account-wide index, the child-to-parent
     * sets and the metric config map. Null entries are skipped, and a null or empty collection
     * returns at once.
     */
    @Override
    public void removeMetrics(Collection<MetricEntity> metrics) {
        if (metrics == null || metrics.isEmpty()) {
            return;
        }
        boolean fine = logger.isDebugEnabled();
        if (fine) {
            logger.debug("ID000026 Removing metrics from cache: " + metrics);
        }

        // Read once so every metric in this call is handled under the same flag value.
        final boolean metadataCacheAccountVerificationEnabled = ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled();
        final Set<Long> metricIds = new HashSet<>();
        final Set<ApplicationIdMetricNameKey> applicationIdMetricNameKeys = new HashSet<>();
        final Set<ApplicationIdMetricNameKey> applicationIdMetricNameWithColonKeys = new HashSet<>();
        final Set<AccountWideMetricIdApplicationIdKey> accountWideMetricIdApplicationIdKeys = new HashSet<>();
        final Map<Long, Set<Long>> childMetricIdVsVirtualMetricIds = new HashMap<>();

        for (final MetricEntity metric : metrics) {
            if (metric == null) {
                continue;
            }
            Long id = metric.getId();
            ApplicationEntity application = metric.getApplication();
            String name = metric.getName();
            // The check only logs. It runs only for metrics whose application still loads, and
            // getApplicationById runs its own check on the application as well.
            if (metadataCacheAccountVerificationEnabled) {
                ApplicationProto.Application applicationById = getApplicationById(metric.getApplication().getId());
                if (applicationById != null) {
                    verifyEntityAccountId(EntityType.METRIC, metric.getId(), metric.getApplication().getAccount().getId());
                }
            }

            metricIds.add(id);

            // Same condition as updateAccountWideMetricMapForMetricAdd, so only keys that the add
            // path could have written are collected.
            if (ControllerFlags.getInstance().isMultipleAppsPerMachineEnabled() && AgentType.MACHINE_AGENT == metric.getAgentType()) {
                AccountWideMetricEntity accountWideMetric = metric.getAccountWideMetric();

                if (accountWideMetric != null) {
                    AccountWideMetricIdApplicationIdKey accountWideMetricIdApplicationIdKey = new AccountWideMetricIdApplicationIdKey(
                            accountWideMetric.getId(), metric.getApplication().getId());
                    accountWideMetricIdApplicationIdKeys.add(accountWideMetricIdApplicationIdKey);
                }
            }

            applicationIdMetricNameKeys.add(new ApplicationIdMetricNameKey(application.getId(), name));

            // Using > 0 skips names without a colon (-1) and names starting with one (0). For
            // example, 'Custom|A:B' also yields key 'Custom|A|B', the same key addMetricsInBatch
            // wrote for it.
            if (name.indexOf(':') > 0) {
                String metricNameWithoutColon = StringUtils.replace(name, ":", "|");
                applicationIdMetricNameWithColonKeys.add(new ApplicationIdMetricNameKey(application.getId(), metricNameWithoutColon));
            }
            if (metric.isVirtual()) {
                //This metric is a virtual metric. Associate this virtual metric with all of its child metrics.
                //this is to ensure that when any of the child metrics gets deleted, associated virtual metrics get deleted as well.
                Long virtualMetricId = metric.getId();
                for (MetricEntity childMetric : metric.getChildMetrics()) {
                    Long childMetricId = childMetric.getId();
                    Set<Long> virtualMetricIds = childMetricIdVsVirtualMetricIds.computeIfAbsent(childMetricId, k -> new HashSet<>());
                    virtualMetricIds.add(virtualMetricId);
                }
            }
        }

        metricQueryAdminService.invalidateMetricsFromCaches(metricIds);
        // Drops the parent sets stored under the removed ids themselves.
        childMetricIdVsParentVirtualMetricIdCache.invalidate(metricIds);
        applicationIdVsMetricNameVsMetricIdCache.invalidateAll(applicationIdMetricNameKeys);
        applicationIdVsMetricNameWithColonVsMetricIdCache.invalidateAll(applicationIdMetricNameWithColonKeys);
        accountWideMetricIdVsAppIdVsMetricIdCache.invalidateAll(accountWideMetricIdApplicationIdKeys);
        // Then removes each removed virtual metric from its children's parent sets. For example,
        // virtual 9 over children 4 and 5 removes 9 from the sets of 4 and 5 and leaves any other
        // parents in place.
        for (Map.Entry<Long, Set<Long>> childMetricVsVirtualMetricEntry : childMetricIdVsVirtualMetricIds.entrySet()) {
            childMetricIdVsParentVirtualMetricIdCache.invalidate(childMetricVsVirtualMetricEntry.getKey(), childMetricVsVirtualMetricEntry.getValue());
        }

        // The metric config map service is cleared last, with the same id set sent to the metric
        // query caches.
        removeMetricsFromMetricConfigMapCache(metricIds);
    }

    /**
     * Builds one (account-wide metric id, appId) key per input id, looks them all up in one batch,
     * and returns account-wide id to metric id for keys that resolved. For example, ids {7, 8}
     * with app 3, where only (7, 3) exists, give {7: that metric id}.
     */
    @Override
    public Map<Long, Long> getMetricsForAccountWideMetricsAndApp(Collection<Long> accountWideMetricIds, long appId) {
        Set<AccountWideMetricIdApplicationIdKey> accountWideMetricIdApplicationIdKeys = new HashSet<>(accountWideMetricIds.size());
        for (Long accountWideMetricId : accountWideMetricIds) {
            accountWideMetricIdApplicationIdKeys.add(new AccountWideMetricIdApplicationIdKey(accountWideMetricId, appId));
        }
        Map<AccountWideMetricIdApplicationIdKey, Long> valuesFromCache = accountWideMetricIdVsAppIdVsMetricIdCache.getAll(accountWideMetricIdApplicationIdKeys);
        Map<Long, Long> toReturn = new HashMap<>(valuesFromCache.size());
        for (Map.Entry<AccountWideMetricIdApplicationIdKey, Long> cacheValue : valuesFromCache.entrySet()) {
            if (cacheValue.getValue() != null) {
                // Only add if it exists
                toReturn.put(cacheValue.getKey().accountWideMetricId, cacheValue.getValue());
            }
        }
        return toReturn;
    }

    /**
     * Combines stats from every registered cache, from the metric query caches and from the shared
     * store when there is one.
     */
    @Override
    public Stats[] getStats() {
        ArrayList<Stats> ret = new ArrayList<>();
        for (CacheDebugSupport cache : allCaches) {
            ret.add(cache.getStats());
        }
        ret.addAll(metricQueryAdminService.getStatisticsFromCaches());

        if (this.cacheStore != null) {
            ret.add(this.cacheStore.getStats());
        }

        // Orders by region name ignoring case, so for example 'Accounts' sorts before 'agents',
        // which sorts before 'BT'.
        ret.sort((lhs, rhs) -> {
            String first = lhs.getCacheRegionName();
            String second = rhs.getCacheRegionName();
            return first.compareToIgnoreCase(second);
        });
        return ret.toArray(new Stats[0]);
    }

    /**
     * Nukes every cache in allCaches plus the metric metadata caches. Caches outside allCaches,
     * and defaultBaselines, keep their entries.
     */
    @Override
    public void clearAllCaches() {
        for (CacheDebugSupport cache : allCaches) {
            cache.nuke();
        }
        metricQueryAdminService.nukeMetricMetadataCaches();
    }

    /**
     * Reports the summed size of every Stats entry from getStats as one count metric, then
     * forwards each store metric under its own name.
     */
    @Override
    public void reportMetrics() {
        int size = 0;
        for (Stats stat : getStats()) {
            size += stat.size();
        }
        AgentReportingHelper.reportAverageMetric("JVM|Caches|Metadata Cache|Count", size);
        if (this.cacheStore != null) {
            // A failure while reading or reporting store metrics is logged and swallowed; the
            // count metric above has already been reported by then.
            try {
                Map<String, Long> cacheStoreMetrics = this.cacheStore.getMetricsToReport();
                for (Map.Entry<String, Long> cacheStoreMetric : cacheStoreMetrics.entrySet()) {
                    AgentReportingHelper.reportAverageMetric(cacheStoreMetric.getKey(), cacheStoreMetric.getValue());
                }
            } catch (Exception e) {
                logger.warn("ID000533: Error in reporting cache store metrics", e);
            }
        }
    }

    /**
     * The proto is built only to force the account's lazy associations to load; the result is
     * discarded.
     */
    @Override
    public void preloadlazyEntities(AccountEntity account) {
        account.toProto();
    }

    /**
     * Loads the application chain only for registered nodes and the machine only for managed ones,
     * then lets the node load its own proto fields. The unmanaged check matches addNodes, which
     * links only managed nodes to machines.
     */
    @Override
    public final void preloadlazyEntities(ApplicationComponentNodeEntity node) {
        if (node.isRegistered()) {
            preloadlazyEntities(node.getComponent().getApplication());
        }
        if (!node.isUnmanaged()){
            preloadlazyEntities(node.getMachine());
        }
        node.preLoadLazyEntitiesForProto();
    }

    @Override
    public final void preloadlazyEntities(MachineInstanceEntity machine) {
        machine.toProto();                      //force load the lazy entities
    }

    /**
     * Touches the associations that the metric add and remove paths read: application id,
     * account-wide metric, account id when verification is on, and child metric ids of virtual
     * metrics.
     */
    @Override
    public void preloadlazyEntities(MetricEntity metric) {
        metric.getApplication().getId();
        metric.getAccountWideMetric();
        if (ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            metric.getApplication().getAccount().getId();
        }
        if (metric.isVirtual()) {
            //this is a virtual metric. Preload all child metric entities to avoid in-efficient queries.
            for (MetricEntity metricEntity : metric.getChildMetrics()) {
                metricEntity.getId();
            }
        }
    }

    /**
     * Loads the application's proto fields and then, through the account overload, its account's.
     */
    @Override
    public void preloadlazyEntities(ApplicationEntity applicationEntity) {
        applicationEntity.toProto();
        preloadlazyEntities(applicationEntity.getAccount());
    }

    /**
     * Loads the tier, then its application, then that application's account.
     */
    @Override
    public void preloadlazyEntities(ApplicationComponentEntity tier) {
        tier.toProto();
        preloadlazyEntities(tier.getApplication());
    }

    /**
     * Loads the configuration's proto fields and then its account's.
     */
    @Override
    public void preloadlazyEntities(AccountConfigurationEntity accountConfigurationEntity) {
        accountConfigurationEntity.toProto();
        preloadlazyEntities(accountConfigurationEntity.getAccount());
    }

    /**
     * Removes one node id from the tier's set without reloading the rest of it.
     */
    @Override
    public void removeNodeFromTier(long tierId, long nodeId) {
        tierIdVsNodeIdCache.invalidate(tierId, Collections.singleton(nodeId));
    }

    @Override
    public Set<Long> getNodeIdsByTierId(long tierId) {
        return tierIdVsNodeIdCache.get(tierId);
    }

    /**
     * Batch lookup; tiers whose node set does not load are dropped from the result.
     */
    @Override
    public Map<Long, Set<Long>> getNodeIdsByTierIds(Set<Long> tierIds) {
        Map<Long, Set<Long>> ret = tierIdVsNodeIdCache.getAll(tierIds);
        return removeNullValues(ret);
    }

    /**
     * Two batch lookups: the tier's node ids, then their protos. Nodes that fail to load are
     * dropped.
     */
    public Map<Long, NodeProto.Node> getNodeIdToNodeMapByTierId(long tierId) {
        Set<Long> nodeIds = tierIdVsNodeIdCache.get(tierId);
        Map<Long, NodeProto.Node> nodesInfo = nodesCache.getAll(nodeIds);
        return removeNullValues(nodesInfo);
    }

    /**
     * Copies a map without its null values. An empty map is returned as is, so a caller may get
     * the original map, possibly a cache's map or a view; a non-empty one always yields a new
     * HashMap. For example, {1: a, 2: null} becomes {1: a}.
     */
    private static <K, V> Map<K, V> removeNullValues(Map<K, V> original) {
        if (original.isEmpty()) {
            return original;
        }
        Map<K, V> ret = new HashMap<>(original.size());
        original.forEach((key, value) -> {
            if (value != null) {
                ret.put(key, value);
            }
        });
        return ret;
    }

    /**
     * Unions node ids over every tier of the app, one tier lookup at a time. For example, tier 10
     * with {1, 2} and tier 11 with {2, 3} give {1, 2, 3}.
     */
    @Override
    public Set<Long> getNodeIdsByAppId(long appId) {
        final Set<Long> nodeIds = new HashSet<>();
        for (final Long tierId : getTierIdsByAppId(appId)) {
            nodeIds.addAll(getNodeIdsByTierId(tierId));
        }
        return nodeIds;
    }

    /**
     * The get after invalidate loads the tier at once through TierValueLoader rather than on the
     * next read.
     */
    @Override
    public void updateTierCache(long tierId) {
        // Force the cache to re-read things
        tierCache.invalidate(tierId);
        tierCache.get(tierId);
    }

    /**
     * Same invalidate-then-get pattern as updateTierCache, so the configuration reloads at once
     * through AccountConfigurationLoader.
     */
    @Override
    public void updateAccountConfigurationCache(long accountId) {
        accountConfigurationsCache.invalidate(accountId);
        accountConfigurationsCache.get(accountId);
    }

    @VisibleForTesting
    @Override
    public void addTierIdToCache(long appId, long tierId) {
        appIdVsTierIdsCache.add(appId, Collections.singleton(tierId));
    }

    @Override
    public Set<Long> getTierIdsByAppId(long appId) {
        return appIdVsTierIdsCache.get(appId);
    }

    @Override
    public void removeTierIdsForApp(long appId) {
        appIdVsTierIdsCache.invalidate(appId);
    }

    /**
     * Reads the tier ids before dropping the app entry, because they supply the keys for the tier
     * and tier-to-node invalidations.
     */
    @Override
    public void removeAllTiersForApp(long appId) {
        Set<Long> tierIds = getTierIdsByAppId(appId);
        tierCache.invalidateAll(tierIds);
        appIdVsTierIdsCache.invalidate(appId);
        tierIdVsNodeIdCache.invalidate(tierIds);
    }

    /**
     * Removes the tier id from the app's set, then drops the tier proto and its node set.
     */
    @Override
    public void removeTierByTierId(long appId, long tierId) {
        appIdVsTierIdsCache.invalidate(appId, Collections.singleton(tierId));
        tierCache.invalidate(tierId);
        tierIdVsNodeIdCache.invalidate(tierId);
    }

    @Override
    public void removeTiersRelatedCache(long tierId) {
        tierCache.invalidate(tierId);
        tierIdVsNodeIdCache.invalidate(tierId);
    }

    @Override
    public Set<Long> getAppIdsByAccount(long accountId) {
        return accountIdVsAppIdsCache.get(accountId);
    }

    @Override
    public void addTierToCache(long tierId, TierProto.Tier component) {
        tierCache.put(tierId, component);
    }

    /**
     * Loads the app's tier ids, then their protos in one batch, with nulls removed.
     */
    @Override
    public Map<Long, TierProto.Tier> getTiersByAppId(long appId) {
        Set<Long> tierIds = getTierIdsByAppId(appId);
        Map<Long, TierProto.Tier> ret = getTiersByTierId(tierIds);
        return removeNullValues(ret);
    }

    /**
     * Scans the app's tiers with a case-sensitive name match and returns the first hit in map
     * iteration order, or null.
     */
    @Override
    public TierProto.Tier getTierByName(long appId, String name) {
        Map<Long, TierProto.Tier> tiers = getTiersByAppId(appId);
        for (TierProto.Tier tier : tiers.values()) {
            if (tier.getName().equals(name)) {
                return tier;
            }
        }
        return null;
    }

    /**
     * APPLICATION, MOBILE_APPLICATION and APPLICATION_DIAGNOSTIC_DATA give null. A tier resolves
     * directly, and a node or BT through its tier id. Any other type throws
     * UnsupportedOperationException, while getTiersByEntities throws IllegalArgumentException for
     * the same case.
     */
    @Override
    public TierProto.Tier getTierByEntity(EntityType type, long id) {
        TierProto.Tier tier = null;
        switch (type) {
            case APPLICATION:
            case MOBILE_APPLICATION:
            case APPLICATION_DIAGNOSTIC_DATA:
                break;
            case APPLICATION_COMPONENT:
                tier = getTierById(id);
                break;
            case APPLICATION_COMPONENT_NODE:
                NodeProto.Node node = getNodeById(id);
                // An unregistered node counts as having no tier even if its tier field is set.
                if (node != null && !node.getUnregistered() && node.hasTier()) {
                    tier = getTierById(node.getTier());
                }
                break;
            case BUSINESS_TRANSACTION:
                BTProto.BT bt = getBTById(id);
                if (bt != null) {
                    tier = getTierById(bt.getTierId());
                }
                break;
            default:
                throw new UnsupportedOperationException("EntityType " + type + " is not supported.");
        }
        return tier;
    }

    /**
     * Maps each input id to its tier using two batch lookups: the entities, then their distinct
     * tier ids. The unsupported-by-cache types return an empty map.
     */
    @Override
    public Map<Long, TierProto.Tier> getTiersByEntities(EntityType type, Set<Long> ids) {
        Map<Long, TierProto.Tier> tiersByOrigIds;

        switch (type) {
            case APPLICATION:
            case MOBILE_APPLICATION: // mobile app metadata are not supported by the cache
            case APPLICATION_DIAGNOSTIC_DATA: // app diagnostic session are not supported by the cache
                return Collections.emptyMap();
            case APPLICATION_COMPONENT:
                // returns the tiers directly
                tiersByOrigIds = getTiersByIds(ids);
                break;
            case APPLICATION_COMPONENT_NODE:
                // returns the tiers related to the nodes
                Map<Long, NodeProto.Node> nodes = getNodesByIds(ids);
                Set<Long> tierIds = nodes.values().stream()
                        .filter(node -> !node.getUnregistered() && node.hasTier())
                        .map(NodeProto.Node::getTier)
                        .collect(Collectors.toSet());
                Map<Long, TierProto.Tier> tiersById = getTiersByIds(tierIds);
                // Maps.transformValues gives a lazy view. A node filtered out above maps to null
                // unless its tier id was fetched for another node, and removeNullValues drops
                // those nulls. For example, nodes 5 (tier 9) and 6 (unregistered, tier 4) give {5:
                // tier 9}.
                tiersByOrigIds = Maps.transformValues(nodes, node -> tiersById.get(node.getTier()));
                break;
            case BUSINESS_TRANSACTION:
                // returns the tiers related to the BTs
                Map<Long, BTProto.BT> bts = btCache.getAll(ids);
                Set<Long> btTierIds = bts.values().stream()
                        .map(BTProto.BT::getTierId)
                        .collect(Collectors.toSet());
                Map<Long, TierProto.Tier> btTiersById = getTiersByIds(btTierIds);
                tiersByOrigIds = Maps.transformValues(bts, bt -> btTiersById.get(bt.getTierId()));
                break;
            default:
                throw new IllegalArgumentException("EntityType " + type + " is not supported.");
        }
        return removeNullValues(tiersByOrigIds);
    }

    /**
     * -1 marks that no application was found. Mobile apps resolve through
     * mobileAppIdVsApplicationIdCache; every other type goes through getTierByEntity and the
     * tier's app id, so types unsupported there throw.
     */
    @Override
    public ApplicationProto.Application getApplicationByEntity(EntityType type, long id) {
        long appId = -1;

        if (type == EntityType.APPLICATION) {
            appId = id;
        } else if (type == EntityType.MOBILE_APPLICATION) {
            appId = getApplicationIdByMobileApplicationId(id);
        } else {
            TierProto.Tier tier = getTierByEntity(type, id);
            if (tier != null) {
                appId = tier.getAppId();
            }
        }
        return appId != -1 ? getApplicationById(appId) : null;
    }

    private Map<Long, TierProto.Tier> getTiersByTierId(Set<Long> tierIds) {
        return tierCache.getAll(tierIds);
    }

    /**
     * Adds one node id to the machine's node set. The write is skipped when the locally held set
     * already has it; a set not held locally is not loaded just for this check.
     */
    @Override
    public void addNodeToMachine(long machineId, long nodeId) {
        Set<Long> nodes = machineIdVsNodeIds.getIfPresent(machineId);
        if (nodes != null && nodes.contains(nodeId)) { // This is a cheaper check than making a write call
            return;
        }

        machineIdVsNodeIds.add(machineId, Collections.singleton(nodeId));
        if (logger.isDebugEnabled()) {
            logger.debug("ID000019  machine {}  to node {}", machineId, nodeId);
        }
    }

    /**
     * For each registered node, looks up its application one at a time; nodes without a loadable
     * application are skipped, and duplicates collapse in the result set.
     */
    @Override
    public Set<Long> getApplicationsForMachine(long machineId) {
        Set<Long> allNodes = getRegisteredNodesForMachine(machineId);
        Set<Long> ret = new HashSet<>();

        for (Long node : allNodes) {
            ApplicationProto.Application app = getApplicationForNode(node);
            if (app != null) {
                ret.add(app.getId());
            }
        }
        return ret;
    }

    /**
     * Returns an immutable empty set when no node is mapped to the machine. Otherwise it returns a
     * new HashSet of the mapped nodes that load and are not unregistered.
     */
    @Override
    public Set<Long> getRegisteredNodesForMachine(long machineId) {
        Set<Long> allNodes = machineIdVsNodeIds.get(machineId);
        if (allNodes == null || allNodes.isEmpty()) {
            logger.debug("Node list not mapped to machine {} yet", machineId);
            return Collections.emptySet();
        }

        Set<Long> registeredNodes = new HashSet<>();
        for (Long nodeId : allNodes) {
            NodeProto.Node node = getNodeById(nodeId);

            if (node == null) {
                logger.debug("ID000029 Node {} not found", nodeId);
                continue;
            }
            if (!node.getUnregistered()) {
                registeredNodes.add(nodeId);
            }
        }

        if (registeredNodes.isEmpty()) {
            logger.debug("ID000018 No registered nodes found for machine {}", machineId);
        }

        return registeredNodes;
    }

    @Override
    public Map<Long, Set<Long>> getNodesForMachines(Set<Long> machineIds) {
        Map<Long, Set<Long>> machineIdToMachinesNodeIds = machineIdVsNodeIds.getAll(machineIds);
        return removeNullValues(machineIdToMachinesNodeIds);
    }

    /**
     * Resolves machines to applications with three batch lookups (machine to node ids, node
     * protos, application protos) and then assembles per machine. Every requested machine gets an
     * entry, possibly empty. Unlike getApplicationsForMachine, unregistered nodes are not filtered
     * out here.
     */
    @Override
    public Map<Long, Set<ApplicationProto.Application>> getApplicationsForMachines(Set<Long> machineIds) {
        Map<Long, Set<Long>> machineIdsToNodeIds = getNodesForMachines(machineIds);

        Set<Long> allNodeIdsForAllMachines = new HashSet<>();

        for (Set<Long> nodeIds : machineIdsToNodeIds.values()) {
            allNodeIdsForAllMachines.addAll(nodeIds);
        }

        Map<Long, NodeProto.Node> nodeIdToProto = getNodesByIds(allNodeIdsForAllMachines);

        Set<Long> allAppIdsForAllMachines = new HashSet<>();
        for (NodeProto.Node node : nodeIdToProto.values()) {
            allAppIdsForAllMachines.add(node.getApplication());
        }

        Map<Long, ApplicationProto.Application> appIdToProto = getApplicationsByIds(allAppIdsForAllMachines);

        Map<Long, Set<ApplicationProto.Application>> machineIdToApplicationProtos = new HashMap<>();
        for (long machineId : machineIds) {
            Set<ApplicationProto.Application> applicationsForMachine = new HashSet<>();
            Set<Long> nodeIdsForMachine = machineIdsToNodeIds.get(machineId);
            if (nodeIdsForMachine == null || nodeIdsForMachine.isEmpty()) {
                //A machine can have no nodes in it, in which case there's no app for it
                machineIdToApplicationProtos.put(machineId, applicationsForMachine);
                continue;
            }

            for (long nodeId : nodeIdsForMachine) {
                NodeProto.Node node = nodeIdToProto.get(nodeId);
                if (node == null || !node.hasApplication()) {
                    continue;
                }
                ApplicationProto.Application application = appIdToProto.get(node.getApplication());
                if (application == null) {
                    continue;
                }
                applicationsForMachine.add(application);
            }
            machineIdToApplicationProtos.put(machineId, applicationsForMachine);
        }

        return machineIdToApplicationProtos;
    }

    /**
     * Maps machine instance id to sim machine by matching each machine's internal name against sim
     * machine host ids within one account. It collects host ids, batch-resolves them to sim
     * machine ids, batch-loads those protos, then joins per machine. Machines with no match are
     * left out.
     */
    @Override
    public Map<Long, SimMachineProto.SimMachine> getSimMachineForMachines(long accountId, Collection<MachineInstanceProto.MachineInstance> machineInstanceProtos) {
        Set<String> simMachineHostIds = new HashSet<>();
        for (MachineInstanceProto.MachineInstance machineInstance : machineInstanceProtos) {
            // Only machines that carry an internal name contribute a host id to the batch lookup.
            if (machineInstance.hasInternalName()) {
                simMachineHostIds.add(machineInstance.getInternalName());
            }
        }
        Map<AccountIdAndSimMachineHostId, Long> accountIdAndSimMachineHostIdToSimMachineId = getAccountAndHostIdtoSimMachineIdByAccountAndHostIds(accountId, simMachineHostIds);
        ImmutableSet<Long> simMachineIds = ImmutableSet.copyOf(accountIdAndSimMachineHostIdToSimMachineId.values());
        Map<Long, SimMachineProto.SimMachine> simMachineIdToProto = getSimMachinesById(simMachineIds);

        Map<Long, SimMachineProto.SimMachine> machineInstanceIdToSimMachineProto = new HashMap<>();
        for (MachineInstanceProto.MachineInstance machineInstance : machineInstanceProtos) {
            AccountIdAndSimMachineHostId accountIdAndSimMachineHostId = new AccountIdAndSimMachineHostId(accountId, machineInstance.getInternalName());
            Long simMachineIdForMachine = accountIdAndSimMachineHostIdToSimMachineId.get(accountIdAndSimMachineHostId);
            if (simMachineIdForMachine != null) {
                SimMachineProto.SimMachine simMachineForMachineInstance = simMachineIdToProto.get(simMachineIdForMachine);
                if (simMachineForMachineInstance != null) {
                    machineInstanceIdToSimMachineProto.put(machineInstance.getId(), simMachineForMachineInstance);
                }
            }
        }
        return machineInstanceIdToSimMachineProto;
    }

    /**
     * Add a single machine in cache.
     * <p>
     * <p>This is just a wrapper around {@link #addMachines(java.util.Collection)} which in turn overwrites entry if it already exists.</p>
     *
     * @param machine Constructed machine instance object from controller to be added in cache
     */
    @Override
    public void addMachine(MachineInstanceEntity machine) {
        addMachines(Collections.singleton(machine));
    }

    /**
     * A null sim machine is ignored; otherwise this is a one-element call to addSimMachines.
     */
    @Override
    public void addSimMachine(SimMachineProto.SimMachine simMachine) {
        if (simMachine == null) {
            return;
        }
        addSimMachines(ImmutableSet.of(simMachine));
    }

    /**
     * Add a single node in cache.
     * <p>
     * <p>This is just a wrapper around {@link #addNodes(java.util.Collection)} which in turn overwrites entry if it already exists.</p>
     *
     * @param node Constructed node instance object from controller to be added in cache
     */
    @Override
    public void addNode(ApplicationComponentNodeEntity node) {
        addNodes(Collections.singleton(node));
    }

    /**
     * Add a single account in cache.
     * <p>
     * <p>This is just a wrapper around {@link #addAccounts(java.util.Collection)}.</p>
     *
     * @param account Constructed account object from controller to be added in cache
     */
    @Override
    public void addAccount(AccountEntity account) {
        addAccounts(Collections.singleton(account));
    }

    /**
     * Verifies and converts each application and caches its account when it is not held locally.
     * It invalidates the app-id sets of the affected accounts so they reload with the new apps,
     * then puts all application protos in one call.
     */
    @Override
    public void addApplications(Collection<ApplicationEntity> applications) {
        Map<Long, ApplicationProto.Application> protos = new HashMap<>(applications.size());
        Set<Long> toBeInvalidatedAccountId = new HashSet<>();
        boolean metadataCacheAccountVerificationEnabled = ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled();
        for (ApplicationEntity application : applications) {
            Long applicationId = application.getId();
            if (metadataCacheAccountVerificationEnabled) {
                long accountId = application.getAccount().getId();
                verifyEntityAccountId(EntityType.APPLICATION, applicationId, accountId);
            }
            protos.put(applicationId, application.toProto());
            if (logger.isDebugEnabled()) {
                logger.debug("ID000035 adding account {} for application {}", application.getAccount().getId(), applicationId);
            }

            // Update accounts cache
            AccountEntity account = application.getAccount();
            toBeInvalidatedAccountId.add(account.getId());
            // getIfPresent avoids a database load just to check; an account already held locally
            // is not overwritten.
            AccountProto.Account accountProto = accountsCache.getIfPresent(account.getId());
            if (accountProto == null) {
                accountProto = account.toProto();
                _putAccountInCache(accountProto);
            }
        }
        accountIdVsAppIdsCache.invalidate(toBeInvalidatedAccountId);
        if (protos.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000035 adding {} applications", protos.size());
        }
        applicationsCache.putAll(protos);
    }

    /**
     * For each node it caches the agent, the node proto and the (app, name) index entry, records
     * the tier, and links managed nodes to their machine. Tier node sets are invalidated once at
     * the end, not edited, so they reload including the new nodes.
     */
    @Override
    public void addNodes(Collection<ApplicationComponentNodeEntity> nodeEntities) {
        if (nodeEntities == null || nodeEntities.isEmpty()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("adding nodes to cache: " + AEntity.getIdSet(nodeEntities));
        }
        boolean metadataCacheAccountVerificationEnabled = ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled();
        Set<Long> tiersToBeInvalidate = new HashSet<>();
        for (ApplicationComponentNodeEntity node : nodeEntities) {
            long accountId = node.getAccountId();
            if (metadataCacheAccountVerificationEnabled) {
                verifyEntityAccountId(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), accountId);
            }

            AgentEntity agent = node.getAppAgent();
            if (agent != null) {
                addAgent(agent);
            }
            nodesCache.put(node.getId(), node.toProto());
            AppIdNodeNameKey appIdNodeNameKey = AppIdNodeNameKey.fromNode(node);
            if (appIdNodeNameKey != null) {
                appIdAndNodeNameVsNodeIdCache.put(appIdNodeNameKey, node.getId());
            }
            if (node.getComponent() != null) {
                tiersToBeInvalidate.add(node.getComponent().getId());
            }
            if (!node.isUnmanaged()) {
                addNodeToMachine(node.getMachine().getId(), node.getId());
            } else {
                logger.debug(Markers.METADATA_CACHE, "Unmanaged node id: {}", node.getId());
            }
        }
        tierIdVsNodeIdCache.invalidate(tiersToBeInvalidate);
        if (nodeEntities.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000028 added {} nodes", nodeEntities.size());
        }
    }

    /**
     * A null agent is ignored; otherwise its proto replaces any cached one under the agent id.
     */
    @Override
    public void addAgent(AgentEntity agent) {
        if (agent == null) {
            return;
        }
        agentsCache.put(agent.getId(), agent.toProto());
    }

    /**
     * Gathers node protos, agent ids, tier ids and machine-to-node pairs from each entity, then
     * invalidates them in batches. The account check is called for every node and tests the flag
     * itself.
     */
    @Override
    public void removeNodes(Set<ApplicationComponentNodeEntity> nodes) {
        if (nodes.isEmpty()) {
            return;
        }

        Set<NodeProto.Node> nodesToInvalidate = new HashSet<>(nodes.size());
        Set<Long> agentsToInvalidate = new HashSet<>(nodes.size());
        Map<Long, Set<Long>> machineToNodesToInvalidate = new HashMap<>();
        Set<Long> tiersToBeInvalidate = new HashSet<>();

        boolean fine = logger.isDebugEnabled();
        if (fine) {
            logger.debug("Removing total nodes from cache: " + nodes.size());
        }

        for (ApplicationComponentNodeEntity nodeEntity : nodes) {
            NodeProto.Node node = nodeEntity.toProto();

            verifyEntityAccountId(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), node.getAccount());

            if (node.hasMachine()) {
                long machineId = node.getMachine();
                Set<Long> nodesForMachine = machineToNodesToInvalidate.computeIfAbsent(machineId, k -> new HashSet<>(1));
                nodesForMachine.add(node.getId());
            }
            nodesToInvalidate.add(node);

            if (node.hasAgent()) {
                agentsToInvalidate.add(node.getAgent());
            }
            if (node.hasTier()) {
                tiersToBeInvalidate.add(node.getTier());
            }
        }

        tierIdVsNodeIdCache.invalidate(tiersToBeInvalidate);

        if (!nodesToInvalidate.isEmpty()) {
            logger.info(Markers.METADATA_CACHE, "ID000028 Removing {} nodes, {} agents", nodesToInvalidate.size(), agentsToInvalidate.size());

            // The node protos supply both the node ids and the (application, name) keys; machine
            // links are then removed per machine, one node set at a time.
            _clearNodesFromCache(nodesToInvalidate, agentsToInvalidate);
            _clearMachineToNodesRelationsFromCache(machineToNodesToInvalidate);
        }
    }

    /**
     * Builds three batches: id to proto, (account, internal name) to id, and account to the new
     * machine ids. Each is then written with one call. addAll merges into existing account sets,
     * so account 3 holding {1} plus new machine 2 gives {1, 2}.
     */
    @Override
    public void addMachines(Collection<MachineInstanceEntity> machines) {
        if (machines == null || machines.isEmpty()) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("adding machines to cache: " + AEntity.getIdSet(machines));
        }
        Map<Long, MachineInstanceProto.MachineInstance> map = new HashMap<>(machines.size());
        Map<AccountMachineInternalNameKey, Long> accountAndMachineNameToMachineId = new HashMap<>(machines.size());
        Map<Long, Set<Long>> accountIdToMachineInstanceIds = new HashMap<>();
        boolean metadataCacheAccountVerificationEnabled = ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled();
        for (MachineInstanceEntity machine : machines) {
            long machineInstanceId = machine.getId();
            long accountId = machine.getAccountId();
            if (metadataCacheAccountVerificationEnabled) {
                verifyEntityAccountId(EntityType.MACHINE_INSTANCE, machine.getId(), accountId);
            }

            // Groups machine ids by account; the same effect as computeIfAbsent(accountId,
            // HashSet::new).add(id).
            Set<Long> machineInstanceIdsForAccount = accountIdToMachineInstanceIds.get(accountId);
            if (machineInstanceIdsForAccount != null) {
                machineInstanceIdsForAccount.add(machineInstanceId);
            } else {
                machineInstanceIdsForAccount = new HashSet<>();
                machineInstanceIdsForAccount.add(machineInstanceId);
                accountIdToMachineInstanceIds.put(accountId, machineInstanceIdsForAccount);
            }

            MachineInstanceProto.MachineInstance proto = machine.toProto();
            map.put(proto.getId(), proto);
            AccountMachineInternalNameKey accountMachineInternalNameKey = new AccountMachineInternalNameKey(accountId, machine.getInternalName());
            accountAndMachineNameToMachineId.put(accountMachineInternalNameKey, machine.getId());
        }

        if (map.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000029 adding {} machines", map.size());
        }

        machinesCache.putAll(map);
        accountIdVsMachineInternalNameVsMachineIdCache.putAll(accountAndMachineNameToMachineId);
        accountIdVsMachineInstanceIdsCache.addAll(accountIdToMachineInstanceIds);
    }

    /**
     * Works like addMachines, with one extra rule: within a call, only the first sim machine seen
     * for an (account, host id) pair is cached. Later ones are logged and skipped. For example,
     * sims 10 and 11 on account 3 with the same host id keep whichever the set yields first.
     */
    @Override
    public void addSimMachines(Set<SimMachineProto.SimMachine> simMachines) {
        if (simMachines == null || simMachines.isEmpty()) {
            return;
        }

        if (logger.isDebugEnabled()) {
            ImmutableSet.Builder<Long> simMachineIdsbuilder = ImmutableSet.builder();
            for (SimMachineProto.SimMachine simMachineProto : simMachines) {
                simMachineIdsbuilder.add(simMachineProto.getId());
            }
            logger.debug("adding sim machines to cache: " + simMachineIdsbuilder.build());
        }

        Map<Long, SimMachineProto.SimMachine> simMachineIdToProto = new HashMap<>(simMachines.size());
        Map<AccountIdAndSimMachineHostId, Long> accountIdAndSimHostIdToSimMachineId = new HashMap<>(simMachines.size());
        Map<Long, Set<Long>> accountIdToSimMachineIds = new HashMap<>();

        boolean metadataCacheAccountVerificationEnabled = ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled();
        for (SimMachineProto.SimMachine simMachine : simMachines) {
            long simMachineId = simMachine.getId();
            long accountId = simMachine.getAccountId();
            String hostId = simMachine.getHostId();
            if (metadataCacheAccountVerificationEnabled) {
                verifyEntityAccountId(EntityType.SIM_MACHINE, simMachineId, accountId);
            }
            AccountIdAndSimMachineHostId accountIdAndSimMachineHostId = new AccountIdAndSimMachineHostId(accountId, hostId);
            // Checks only this call's map, not entries already in the cache.
            Optional<Long> simMachineIdForAccountAndHost = Optional.fromNullable(accountIdAndSimHostIdToSimMachineId.get(accountIdAndSimMachineHostId));
            if (simMachineIdForAccountAndHost.isPresent()) {
                logger.info(Markers.METADATA_CACHE, "Not adding sim machine {} to cache because sim machine {} already has the same hostId on the same account",
                        simMachineId, simMachineIdForAccountAndHost.get());
                continue;
            }

            simMachineIdToProto.put(simMachineId, simMachine);

            accountIdAndSimHostIdToSimMachineId.put(accountIdAndSimMachineHostId, simMachineId);

            Set<Long> simMachineIdsForAccount = accountIdToSimMachineIds.get(accountId);
            if (simMachineIdsForAccount != null) {
                simMachineIdsForAccount.add(simMachineId);
            } else {
                simMachineIdsForAccount = new HashSet<>();
                simMachineIdsForAccount.add(simMachineId);
                accountIdToSimMachineIds.put(accountId, simMachineIdsForAccount);
            }
        }

        if (simMachineIdToProto.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000029 adding {} sim machines", simMachineIdToProto.size());
        }

        simMachinesCache.putAll(simMachineIdToProto);
        accountIdAndSimMachineHostIdVsSimMachineId.putAll(accountIdAndSimHostIdToSimMachineId);
        accountIdVsSimMachineIdsCache.addAll(accountIdToSimMachineIds);
    }

    /**
     * Loads through the cache. A miss is logged at info level, and a hit is checked against the
     * current request's account.
     */
    @Override
    public MachineInstanceProto.MachineInstance getMachineById(long machineId) {
        MachineInstanceProto.MachineInstance machine = machinesCache.get(machineId);
        if (machine == null) {
            logger.info(Markers.METADATA_CACHE, "ID000019 Machine {} not found", machineId);
        } else {
            verifyEntityAccountId(EntityType.MACHINE_INSTANCE, machine.getId(), machine.getAccount());
        }
        return machine;
    }

    @Override
    public Map<Long, MachineInstanceProto.MachineInstance> getMachinesById(Set<Long> machineIds) {
        Map<Long, MachineInstanceProto.MachineInstance> machineIdToProto = machinesCache.getAll(machineIds);
        return removeNullValues(machineIdToProto);
    }

    /**
     * Narrows account to apps to tiers to nodes, then returns node id to machine. At each level an
     * empty filter means every id owned by the level above. A non-empty filter loses any id
     * outside those, which is logged as an unauthorized attempt. For example, account apps {1, 2}
     * with appIds {2, 7} check only app 2.
     */
    public Map<Long, MachineInstanceProto.MachineInstance> getNodeIdsToMachineInstancesByAccountIdAndAppTierNodeIds(
            long accountId, Set<Long> appIds, Set<Long> tierIds,
            Set<Long> nodeIds) {
        Set<Long> appIdsForAccount = getAppIdsByAccount(accountId);
        Set<Long> appIdsToCheckTiersFor;
        if (appIds.isEmpty()) {
            appIdsToCheckTiersFor = appIdsForAccount;
        } else {
            appIdsToCheckTiersFor = appIds;
            // Sets.difference is a live view; the working set is copied before removeAll, so the
            // caller's set is never modified.
            Set<Long> appIdsUnauthorized = Sets.difference(appIds, appIdsForAccount);
            if (!appIdsUnauthorized.isEmpty()) {
                appIdsToCheckTiersFor = new HashSet<>(appIds);
                appIdsToCheckTiersFor.removeAll(appIdsUnauthorized);
                warnLogMessage(Markers.REQUESTED_ACCESS_TO_UNAUTHORIZED_APPLICATIONS,
                        "Attempt to retrieve machine instances for application ids " +
                              appIdsUnauthorized + " which do not belong to account " + accountId);
            }
        }
        Set<Long> tierIdsForApps = new HashSet<>();
        for (long appId : appIdsToCheckTiersFor) {
            Set<Long> tierIdsForApp = getTierIdsByAppId(appId);
            if (tierIdsForApp != null) {
                tierIdsForApps.addAll(tierIdsForApp);
            }
        }

        Set<Long> tierIdsToCheckNodesFor;
        if (tierIds.isEmpty()) {
            tierIdsToCheckNodesFor = tierIdsForApps;
        } else {
            tierIdsToCheckNodesFor = tierIds;
            Set<Long> tierIdsUnauthorized = Sets.difference(tierIds, tierIdsForApps);
            if (!tierIdsUnauthorized.isEmpty()) {
                tierIdsToCheckNodesFor = new HashSet<>(tierIds);
                tierIdsToCheckNodesFor.removeAll(tierIdsUnauthorized);
                warnLogMessage(Markers.REQUESTED_ACCESS_TO_UNAUTHORIZED_TIERS,
                        "Attempt to retrieve machine instances for tier ids " +
                              tierIdsUnauthorized + " which do not belong to app ids " +
                              appIdsToCheckTiersFor + " with tier ids " + tierIdsForApps);
            }
        }

        Set<Long> nodeIdsForTiers = new HashSet<>();
        for (long tierId : tierIdsToCheckNodesFor) {
            Set<Long> nodeIdsForTier = getNodeIdsByTierId(tierId);
            if (nodeIdsForTier != null) {
                nodeIdsForTiers.addAll(nodeIdsForTier);
            }
        }
        Set<Long> nodeIdsToGetMachineInstancesFor;
        if (nodeIds.isEmpty()) {
            nodeIdsToGetMachineInstancesFor = nodeIdsForTiers;

        } else {
            nodeIdsToGetMachineInstancesFor = nodeIds;
            Set<Long> nodeIdsUnauthorized = Sets.difference(nodeIds, nodeIdsForTiers);
            if (!nodeIdsUnauthorized.isEmpty()) {
                nodeIdsToGetMachineInstancesFor = new HashSet<>(nodeIds);
                nodeIdsToGetMachineInstancesFor.removeAll(nodeIdsUnauthorized);
                warnLogMessage(Markers.REQUESTED_ACCESS_TO_UNAUTHORIZED_NODES,
                        "Attempt to retrieve machine instances for node ids " +
                              nodeIdsUnauthorized + " which do not belong to tier ids " + tierIds);
            }
        }
        return getMachinesByNodeIds(nodeIdsToGetMachineInstancesFor);
    }

    /**
     * Maps the tier's node ids to machines. Several nodes on one machine collapse to one element
     * because the result is a set of protos.
     */
    public Set<MachineInstanceProto.MachineInstance> getMachinesByTierId(long tier) {
        Set<Long> nodes = getNodeIdsByTierId(tier);
        return new HashSet<>(getMachinesByNodeIds(nodes).values());
    }

    /**
     * Batch-loads the nodes, then loads each node's machine one at a time through getMachineById,
     * which also runs the account check and logs misses. Nodes without a machine, or whose machine
     * is missing, are omitted.
     */
    @Override
    public Map<Long, MachineInstanceProto.MachineInstance> getMachinesByNodeIds(Set<Long> nodeIds) {
        Map<Long, MachineInstanceProto.MachineInstance> machineInstancesForNodes = new HashMap<>();
        for (NodeProto.Node node : getNodesByIds(nodeIds).values()) {
            if (node.hasMachine()) {
                MachineInstanceProto.MachineInstance machine = getMachineById(node.getMachine());
                if (machine != null) {
                    machineInstancesForNodes.put(node.getId(), machine);
                }
            }
        }
        return machineInstancesForNodes;
    }

    /**
     * Drops the machine proto, its node links, its name index entry and its id in the account's
     * set. It then drops the machine's APP_INFRA_PERF metric config map entry for every app of the
     * account.
     */
    @Override
    public void removeMachine(long accountId, long machineId, String internalName) {
        // Called only for the account check inside getMachineById; the returned proto is not used.
        if (ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            getMachineById(machineId);
        }
        logger.info(Markers.METADATA_CACHE, "ID000029 Removing machine {}", machineId);
        Set<Long> apps = new HashSet<>(getAppIdsByAccount(accountId));
        machinesCache.invalidate(machineId);
        machineIdVsNodeIds.invalidate(machineId);
        AccountMachineInternalNameKey key = new AccountMachineInternalNameKey(accountId, internalName);
        accountIdVsMachineInternalNameVsMachineIdCache.invalidate(key);
        accountIdVsMachineInstanceIdsCache.invalidate(accountId, ImmutableSet.of(machineId));
        for (long appId : apps) {
            invalidateMetricConfigMapCacheForEntity(MetricTreeRootType.APP_INFRA_PERF, appId, EntityType.MACHINE_INSTANCE, machineId);
        }
    }

    @Override
    public void removeSimMachine(long accountId, long simMachineId, String hostId) {
        logger.info(Markers.METADATA_CACHE, "ID000029 Removing sim machine {}", simMachineId);
        simMachinesCache.invalidate(simMachineId);
        accountIdVsSimMachineIdsCache.invalidate(accountId, ImmutableSet.of(simMachineId));
        AccountIdAndSimMachineHostId key = new AccountIdAndSimMachineHostId(accountId, hostId);
        accountIdAndSimMachineHostIdVsSimMachineId.invalidate(key);
    }

    /**
     * Returns a new mutable empty set when nothing is cached, whereas getMachineIdsForAccount
     * returns the immutable Collections.emptySet().
     */
    @Override
    public Set<Long> getSimMachineIdsForAccount(long accountId) {
        Set<Long> simMachineIdsForAccount = accountIdVsSimMachineIdsCache.get(accountId);
        if (simMachineIdsForAccount == null) {
            return new HashSet<>();
        }
        return simMachineIdsForAccount;
    }

    @Override
    public Map<Long, SimMachineProto.SimMachine> getSimMachinesById(Set<Long> simMachineIds) {
        if (simMachineIds == null || simMachineIds.isEmpty()) {
            return new HashMap<>();
        }
        Map<Long, SimMachineProto.SimMachine> simMachineIdToProto = simMachinesCache.getAll(simMachineIds);
        return removeNullValues(simMachineIdToProto);
    }

    /**
     * A null host id gives absent without any lookup.
     */
    @Override
    public Optional<Long> getSimMachineIdByAccountAndHostId(long accountId, String hostId) {
        if (hostId == null) {
            return Optional.absent();
        }
        AccountIdAndSimMachineHostId key = new AccountIdAndSimMachineHostId(accountId, hostId);
        return Optional.fromNullable(accountIdAndSimMachineHostIdVsSimMachineId.get(key));
    }

    @Override
    public Collection<Long> getSimMachineIdsByAccountAndHostIds(long accountId, Set<String> hostIds) {
        if (hostIds == null || hostIds.isEmpty()) {
            return Collections.emptySet();
        }
        return getAccountAndHostIdtoSimMachineIdByAccountAndHostIds(accountId, hostIds).values();
    }

    /**
     * Builds one key per host id, looks them up in one batch, and drops hosts with no sim machine.
     * Null or empty input returns a new empty map.
     */
    @Override
    public Map<AccountIdAndSimMachineHostId, Long> getAccountAndHostIdtoSimMachineIdByAccountAndHostIds(long accountId, Set<String> hostIds) {
        if (hostIds == null || hostIds.isEmpty()) {
            return new HashMap<>();
        }
        ImmutableSet.Builder<AccountIdAndSimMachineHostId> keysBuilder = ImmutableSet.builder();
        for (String hostId : hostIds) {
            AccountIdAndSimMachineHostId key = new AccountIdAndSimMachineHostId(accountId, hostId);
            keysBuilder.add(key);
        }
        Map<AccountIdAndSimMachineHostId, Long> accountIdAndSimMachineHostIdToSimMachineId = accountIdAndSimMachineHostIdVsSimMachineId.getAll(keysBuilder.build());
        return removeNullValues(accountIdAndSimMachineHostIdToSimMachineId);
    }

    @Override
    public Set<Long> getMachineIdsForAccount(long accountId) {
        Set<Long> machineInstanceIdsForAccount = accountIdVsMachineInstanceIdsCache.get(accountId);
        if (machineInstanceIdsForAccount == null) {
            return Collections.emptySet();
        }
        return machineInstanceIdsForAccount;
    }

    @Override
    public Optional<Long> getMachineIdByAccountAndMachineInternalName(long accountId, String machineInternalName) {
        AccountMachineInternalNameKey key = new AccountMachineInternalNameKey(accountId, machineInternalName);
        Long machineId = accountIdVsMachineInternalNameVsMachineIdCache.get(key);
        return Optional.fromNullable(machineId);
    }

    /**
     * Puts each account proto under its id and lower-cased name, and drops its app-id set and
     * configuration so they reload. The all-account-ids entry is invalidated even for an empty
     * collection.
     */
    @Override
    public void addAccounts(Collection<AccountEntity> entities) {
        if (!entities.isEmpty()) {
            logger.info("ID000044 adding accounts: {}", AEntity.getIdSet(entities));
            for (AccountEntity accountEntity : entities) {
                _putAccountInCache(accountEntity.toProto());
                accountIdVsAppIdsCache.invalidate(accountEntity.getId());
                accountConfigurationsCache.invalidate(accountEntity.getId());
            }
        }
        // invalidate the cached set of all account ids
        allAccountIdsCache.invalidate(1L);
    }

    /**
     * Keeps both directions of the app and mobile-app link in step.
     */
    @Override
    public void addMobileApplicationToApp(long applicationId, long mobileApplicationId) {
        applicationIdVsMobileAppIdsCache.add(applicationId, Collections.singleton(mobileApplicationId));
        mobileAppIdVsApplicationIdCache.put(mobileApplicationId, applicationId);
    }

    @Override
    public void removeMobileApplicationFromApp(long applicationId, long mobileApplicationId) {
        applicationIdVsMobileAppIdsCache.invalidate(applicationId, Collections.singleton(mobileApplicationId));
        mobileAppIdVsApplicationIdCache.invalidate(mobileApplicationId);
    }

    @Override
    public Set<Long> getMobileApplicationsByAppId(long applicationId) {
        return applicationIdVsMobileAppIdsCache.get(applicationId);
    }

    public Long getApplicationIdByMobileApplicationId(long mobileApplicationid) {
        return mobileAppIdVsApplicationIdCache.get(mobileApplicationid);
    }

    @Override
    public void addBtIdToApp(long applicationId, long businessTransactionId) {
        appIdVsBtIdsCache.add(applicationId, Collections.singleton(businessTransactionId));
    }

    @Override
    public void removeBtIdFromApp(long applicationId, long businessTransactionId) {
        appIdVsBtIdsCache.invalidate(applicationId, Collections.singleton(businessTransactionId));
    }

    @Override
    public Set<Long> getBtIdsForApp(long applicationId) {
        return appIdVsBtIdsCache.get(applicationId);
    }

    /**
     * Keeps non-historical nodes whose tier name contains filterTierName, ignoring case, in input
     * order. A null filter returns the input list unchanged, historical nodes included. For
     * example, filter 'web' keeps a node in tier 'Frontend-WEB'.
     */
    @Override
    public List<Long> filterNodesByTierNameAndHistorical(List<Long> nodeIds, String filterTierName) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return Collections.emptyList();
        }

        if (filterTierName == null) {
            return nodeIds;
        }

        List<Long> filteredNodeIds = new ArrayList<>();
        for (Long nodeId : nodeIds) {
            NodeProto.Node node = getNodeById(nodeId);
            if (node == null || node.getHistorical()) {
                continue;
            }
            long tierId = node.getTier();
            TierProto.Tier tier = getTierById(tierId);
            if (tier != null) {
                String tierNameForNode = tier.getName().toLowerCase();
                filterTierName = filterTierName.toLowerCase();
                if (tierNameForNode.contains(filterTierName)) {
                    filteredNodeIds.add(nodeId);
                }
            }
        }
        return filteredNodeIds;
    }

    /**
     * Compares the entity's account id with the current request's account and, on mismatch, writes
     * only a debug message with a stack trace; it never throws. It returns at once when the flag
     * is off, when re-entered on the same thread, or when there is no request context.
     */
    protected void verifyEntityAccountId(final EntityType entityType, final long entityId, final long entityAccountId) {
        if (!ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            return;
        }
        if (ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL.get() != null) {
            return;
        }
        try {
            // Set before any lookup so a verification triggered inside this block returns early;
            // the finally block clears it on every exit, including the early return below.
            ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL.set(Boolean.TRUE);
            RequestContext requestContext = container.getRequestContextNullable();
            if (requestContext == null) {
                logger.debug("ID000044 Unable to retrieve current account id", new Exception("Stacktrace"));
                return;
            }
            long currentAccountId = requestContext.getAccountId();
            // When debug logging is off, a mismatch has no effect at all.
            if (currentAccountId != entityAccountId && logger.isDebugEnabled()) {
                logger.debug("ID000044 currentAccountId " + currentAccountId + " doesn't match related entity account id "
                        + entityAccountId + " (" + entityType + ", " + entityId + ")", new Exception("Stacktrace"));
            }
        } finally {
            ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL.set(null);
        }
    }

    /**
     * Resolves application to account id to account; the result is null when either is missing.
     */
    @Override
    public AccountProto.Account getAccountForApplication(long applicationId) {
        Long accountId = getAccountIdForApplication(applicationId);
        AccountProto.Account account = null;
        if (accountId != null) {
            account = getAccountById(accountId);
        }
        return account;
    }

    @Override
    public UserProto.User getUserById(long userId) {
        UserProto.User resultUser = userCache.get(userId);
        if (resultUser != null) {
            verifyEntityAccountId(EntityType.USER, userId, resultUser.getAccountId());
        }
        return resultUser;
    }

    /**
     * On a local miss it loads the identity and records mappedEntityId to id, so a later
     * getIdentityByMappedEntityId finds it locally. A local hit skips that put.
     */
    @Override
    public IdentityProto.Identity getIdentityById(long identityId) {
        IdentityProto.Identity identity = identityCache.getIfPresent(identityId);
        if (identity == null) {
            identity = identityCache.get(identityId);
            if (identity != null) {
                String mappedEntityId = identity.getMappedEntityId();
                identityMappedEntityCache.put(mappedEntityId, identity.getId());
            }
        }
        return identity;
    }

    /**
     * Tries the mapped-entity index first. On a miss it queries the database through
     * identityValueLoader and fills both identity caches, because the index has no loader of its
     * own.
     */
    @Override
    public IdentityProto.Identity getIdentityByMappedEntityId(String mappedEntityId) {
        Long identityId = identityMappedEntityCache.getIfPresent(mappedEntityId);
        if (identityId != null) {
            return getIdentityById(identityId);
        }
        IdentityProto.Identity identity = identityValueLoader.getIdentityByMappedEntityIdFromDb(mappedEntityId);
        if (identity != null) {
            identityId = identity.getId();
            identityMappedEntityCache.put(mappedEntityId, identityId);
            identityCache.put(identityId, identity);
        }
        return identity;
    }

    @Override
    public void clearVerificationFailed() {
        for (CacheDebugSupport cache : allCaches) {
            cache.clearVerificationFailed();
        }
    }

    @Override
    public boolean isVerificationFailed() {
        for (CacheDebugSupport cache : allCaches) {
            if (cache.isVerificationFailed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first non-null failure in allCaches order; a cache flagged as failed but holding
     * no exception is passed over.
     */
    @Override
    public Exception getAnyVerificationException() {
        for (CacheDebugSupport cache : allCaches) {
            if (cache.isVerificationFailed()) {
                Exception failure = cache.getAnyVerificationFailure();
                if (failure != null) {
                    return failure;
                }
            }
        }
        return null;
    }

    /**
     * A two-step lookup: the name key to an id through userNameCache, then the id to a user
     * through getUserById, which also runs the account check.
     */
    @Override
    public UserProto.User getUserByName(String userName, SecurityProviderType userSecurityProviderType, String accountName) {
        String key = UserValueLoader.buildUserKey(userName, userSecurityProviderType, accountName);
        Long userId = userNameCache.get(key);
        if (userId != null) {
            return getUserById(userId);
        }
        return null;
    }

    /**
     * Reads the user before invalidating it, because the name key is rebuilt from the cached name,
     * provider type and account name. When the user is not held locally, only the id entry is
     * invalidated.
     */
    @Override
    public void removeUser(long userId) {
        UserProto.User user = userCache.getIfPresent(userId);
        if (user != null) {
            verifyEntityAccountId(EntityType.USER, userId, user.getAccountId());
            userNameCache.invalidate(UserValueLoader.buildUserKey(user.getName(), SecurityProviderType.valueOf(user.getSecurityProviderType()), user.getAccountName()));
        }
        userCache.invalidate(userId);
    }

    /**
     * A miss is logged at warn level and returned as null.
     */
    @Override
    public AccountProto.Account getAccountById(long accountId) {
        AccountProto.Account ret = accountsCache.get(accountId);
        if (ret == null) {
            logger.warn("ID000044 Account {} not in cache ", accountId);
        }
        return ret;
    }

    public AccountConfigurationProto.AccountConfiguration getAccountConfigurationByAccountId(long accountId) {
        return accountConfigurationsCache.get(accountId);
    }

    /**
     * Lower-cases the name to match how _putAccountInCache stores it, so 'Customer1' and
     * 'customer1' resolve to the same id; the account is then loaded by that id.
     */
    @Override
    public AccountProto.Account getAccountByName(String accountName) {
        Long id = accountsCacheByName.get(accountName.toLowerCase());
        if (id == null) {
            return null;
        }
        AccountProto.Account account = getAccountById(id);
        if (account == null) {
            logger.warn(Markers.METADATA_CACHE, "ID000020 Account Name: {} Id:{} not found", accountName, id);
        }
        return account;
    }

    @Override
    public void addApplication(ApplicationEntity application) {
        addApplications(Collections.singleton(application));
    }

    @Override
    public ApplicationProto.Application getApplicationById(long applicationId) {

        ApplicationProto.Application application = applicationsCache.get(applicationId);
        if (application == null) {
            logger.debug("ID000021 Application {} not found", applicationId);
        } else {
            verifyEntityAccountId(EntityType.APPLICATION, applicationId, application.getAccount());
        }
        return application;
    }

    /**
     * Batch lookup with nulls dropped; unlike getApplicationById, no account check is run.
     */
    public Map<Long, ApplicationProto.Application> getApplicationsByIds(Set<Long> applicationIds) {
        return removeNullValues(applicationsCache.getAll(applicationIds));
    }

    private Long getAccountIdForApplication(long applicationId) {
        ApplicationProto.Application app = getApplicationById(applicationId);
        if (app != null) {
            return app.getAccount();
        } else {
            return null;
        }
    }

    @Override
    public AgentProto.Agent getAgentForNode(long nodeId) {
        final NodeProto.Node node = getNodeById(nodeId);
        return getAgentForNode(node);
    }

    /**
     * Collects distinct agent ids, loads them in one batch, then maps each machine id to its
     * agent, omitting machines with no agent id or a missing agent. Guava's ImmutableMap.Builder
     * throws on a repeated key, so two input protos must not share a machine id.
     */
    @Override
    public Map<Long, AgentProto.Agent> getAgentsForMachines(Collection<MachineInstanceProto.MachineInstance> machineInstanceProtos) {
        ImmutableSet.Builder<Long> agentsIdsBuilder = ImmutableSet.builder();
        for (MachineInstanceProto.MachineInstance machineInstance : machineInstanceProtos) {
            if(machineInstance.hasAgentId()) {
                long agentId = machineInstance.getAgentId();
                agentsIdsBuilder.add(agentId);
            }
        }
        ImmutableMap.Builder<Long, AgentProto.Agent> machineIdToAgentBuilder = ImmutableMap.builder();
        Set<Long> agentIds = agentsIdsBuilder.build();
        Map<Long, AgentProto.Agent> agentIdToProto = agentsCache.getAll(agentIds);
        for (MachineInstanceProto.MachineInstance machineInstance : machineInstanceProtos) {
            if(machineInstance.hasAgentId()) {
                long machineId = machineInstance.getId();
                AgentProto.Agent agent = agentIdToProto.get(machineInstance.getAgentId());
                if(agent != null) {
                    machineIdToAgentBuilder.put(machineId, agent);
                }
            }
        }

        return machineIdToAgentBuilder.build();
    }

    /**
     * Resolves each node to its agent through the caches, which may load them, before invalidating
     * all found agents in one batch.
     */
    @Override
    public void invalidateAgentByNodeId(Set<Long> nodeIds) {
        Set<Long> agentIds = new HashSet<>();
        for (Long nodeId : nodeIds) {
            AgentProto.Agent agent = getAgentForNode(nodeId.longValue());
            if (agent != null) {
                agentIds.add(agent.getId());
            }
        }
        agentsCache.invalidateAll(agentIds);
    }

    /**
     * Null when the node is null, has no agent field, or its agent cannot be loaded.
     */
    @Override
    public AgentProto.Agent getAgentForNode(NodeProto.Node node) {
        AgentProto.Agent ret = null;
        if (node != null && node.hasAgent()) {
            long agentId = node.getAgent();
            ret = agentsCache.get(agentId);
        }

        if (ret == null && node != null) {
            logger.debug("ID000018 No Agent found for node {}", node.getId());
        }
        return ret;
    }

    @Override
    public NodeProto.Node getNodeById(long nodeId) {
        NodeProto.Node node = nodesCache.get(nodeId);
        if (node != null) {
            verifyEntityAccountId(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), node.getAccount());
        }
        if (node == null) {
            logger.debug("ID000018 Node {} not found", nodeId);
        }
        return node;
    }

    @Override
    public Map<Long, NodeProto.Node> getNodesByIds(Set<Long> nodeIds) {
        Map<Long, NodeProto.Node> idVsNode = nodesCache.getAll(nodeIds);
        if (idVsNode.isEmpty()) {
            logger.debug("ID000018 Nodes {} not found", nodeIds);
        }

        return removeNullValues(idVsNode);
    }

    @Override
    public Optional<Long> getNodeIdsByAppIdNodeName(long appId, String name) {
        return Optional.fromNullable(appIdAndNodeNameVsNodeIdCache.get(new AppIdNodeNameKey(appId, name)));
    }

    @Override
    public Optional<Map<String, Long>> getNodeIdsByAppIdNodeNames(long appId, Set<String> names) {
        Set<AppIdNodeNameKey> keys = names.stream()
                .map(name -> new AppIdNodeNameKey(appId, name))
                .collect(Collectors.toSet());
        Map<AppIdNodeNameKey, Long> values = removeNullValues(appIdAndNodeNameVsNodeIdCache.getAll(keys));
        if (values != null && !values.isEmpty()) {
            Map<String, Long> nameToIdMap = new HashMap<>();
            values.forEach((AppIdNodeNameKey k, Long v) -> nameToIdMap.put(k.getName(), v));
            return Optional.of(nameToIdMap);
        }
        return Optional.absent();
    }

    /**
     * Returns the cache's map as is, without removing null values as most batch readers here do.
     */
    @Override
    public Map<Long, TierProto.Tier> getTiersByIds(Set<Long> tierIds) {
        Map<Long, TierProto.Tier> idVsTier = tierCache.getAll(tierIds);
        if (idVsTier == null || idVsTier.isEmpty()) {
            logger.debug("ID000018 Tiers {} not found", tierIds);
        }
        return idVsTier;
    }

    /**
     * When verification is on, the tier's account comes from its application, so a hit costs an
     * extra application lookup.
     */
    @Override
    public TierProto.Tier getTierById(long tierId) {
        TierProto.Tier tier = tierCache.get(tierId);
        boolean metadataCacheAccountVerificationEnabled = ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled();
        if (tier != null && metadataCacheAccountVerificationEnabled) {
            Long accountIdForApplication = getAccountIdForApplication(tier.getAppId());
            if (accountIdForApplication != null) {
                verifyEntityAccountId(EntityType.APPLICATION_COMPONENT, tier.getId(), accountIdForApplication);
            }
        }

        if (tier == null) {
            logger.debug("ID000018 Tier {} not found", tierId);
        }
        return tier;
    }

    /**
     * Runs the account check for every application before changing anything. It then drops each
     * application's proto, mobile-app set, BT set and tiers, and last the app-id sets of the
     * owning accounts.
     */
    @Override
    public void removeApplications(@NotNull Collection<ApplicationEntity> applications) {
        if (ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            for (ApplicationEntity application : applications) {
                ApplicationProto.Application applicationById = getApplicationById(application.getId());
                if (applicationById != null) {
                    verifyEntityAccountId(EntityType.APPLICATION, application.getId(), applicationById.getAccount());
                }
            }
        }
        Set<Long> toBeInvalidate = new HashSet<>();
        for (ApplicationEntity application : applications) {
            Long applicationId = application.getId();
            applicationsCache.invalidate(applicationId);
            applicationIdVsMobileAppIdsCache.invalidate(applicationId);
            appIdVsBtIdsCache.invalidate(applicationId);
            toBeInvalidate.add(application.getAccount().getId());
            removeAllTiersForApp(applicationId);
            logger.info(Markers.METADATA_CACHE, "ID000021 Removed application id {}", application.getId());
        }
        accountIdVsAppIdsCache.invalidate(toBeInvalidate);
    }

    /**
     * Unregistered nodes yield null.
     */
    @Override
    public AccountProto.Account getAccountForNode(long nodeId) {
        AccountProto.Account ret = null;
        NodeProto.Node node = getNodeById(nodeId);
        if (node != null && !node.getUnregistered()) {
            ret = getAccountById(node.getAccount());
        }
        return ret;
    }

    @Override
    public ApplicationProto.Application getApplicationForNode(long nodeId) {
        ApplicationProto.Application ret = null;
        NodeProto.Node node = getNodeById(nodeId);
        if (node != null && !node.getUnregistered()) {
            ret = getApplicationById(node.getApplication());
        }
        return ret;
    }

    /**
     * Needs the locally held proto to find the lower-cased name key, so account entries are
     * dropped only when the account is present locally; otherwise only a log line is written.
     */
    @Override
    public void removeAccount(long id) {
        logger.info(Markers.METADATA_CACHE, "ID000030 Removing account {}", id);
        verifyEntityAccountId(EntityType.ACCOUNT, id, id);
        AccountProto.Account account = accountsCache.getIfPresent(id);
        if (account != null) {
            accountsCache.invalidate(id);
            accountsCacheByName.invalidate(account.getName().toLowerCase());
            accountIdVsAppIdsCache.invalidate(Long.valueOf(id));
            accountConfigurationsCache.invalidate(id);
            allAccountIdsCache.invalidate(Long.valueOf(1L));
            accountIdVsSimMachineIdsCache.invalidate(Long.valueOf(id));
            accountIdVsMachineInstanceIdsCache.invalidate(Long.valueOf(id));
        } else {
            logger.info(Markers.METADATA_CACHE, "ID000030 Account {} not found", id);
        }
    }

    @Override
    public MetricProto.Metric getMetricById(long metricId) {
        return metricMetadataService.getMetricProto(metricId);
    }

    @Override
    public List<MetricProto.Metric> getMetricsByIds(@NotNull List<Long> metricIds) {
        return metricMetadataService.getMetricsProtos(metricIds);
    }

    /**
     * Converts each java.util.Optional from the metric service into a Guava Optional; empty input
     * returns an immutable empty map.
     */
    @Override
    public Map<Long, Optional<MetricProto.Metric>> getMetricsMapByIds(@NotNull Set<Long> metricIds) {
        if (metricIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, java.util.Optional<MetricProto.Metric>> map = metricMetadataService.getMetricsMapByIds(metricIds);
        Map<Long, Optional<MetricProto.Metric>> result = new HashMap<>(map.size());
        for (Map.Entry<Long, java.util.Optional<MetricProto.Metric>> entry : map.entrySet()) {
            result.put(entry.getKey(), Optional.fromJavaUtil(entry.getValue()));
        }

        return result;
    }

    /**
     * Looks up the exact name first, then the colon-to-pipe index. For example, a query for 'A|B'
     * finds metric 'A:B' through the second cache. When neither matches it returns null and logs
     * at info level.
     */
    @Override
    public Long getMetricIdByName(long applicationId, String fullyQualifiedName) {
        if (fullyQualifiedName == null) {
            return null;
        }

        ApplicationIdMetricNameKey key = new ApplicationIdMetricNameKey(applicationId, fullyQualifiedName);
        Long metricId = applicationIdVsMetricNameVsMetricIdCache.get(key);
        if (metricId == null) {
             metricId = applicationIdVsMetricNameWithColonVsMetricIdCache.get(key);
             if (metricId == null) {
                 logger.info(Markers.METADATA_CACHE, "ID000062 Metric '{}' not found for app {}", key.getMetricName(), key.getApplicationId());
             }
        }
        return metricId;
    }

    /**
     * Returns one id or null per input name, in input order. A single name takes the single-key
     * path. Otherwise the distinct keys are fetched in one batch, and misses fall back one at a
     * time to the colon index. For example, ['x', 'y', 'x'] fetches two keys and returns three
     * entries.
     */
    @Override
    public List<Long> getMetricIdsByNames(long applicationId, List<String> fullNames) {
        if (fullNames.size() == 1) {
            return Collections.singletonList(getMetricIdByName(applicationId, fullNames.get(0)));
        } else {
            Set<ApplicationIdMetricNameKey> keys = new HashSet<>();
            List<ApplicationIdMetricNameKey> orderedKeys = new ArrayList<>(fullNames.size());
            for (String fullName : fullNames) {
                ApplicationIdMetricNameKey key = new ApplicationIdMetricNameKey(applicationId, fullName);
                orderedKeys.add(key);
                keys.add(key);
            }
            Map<ApplicationIdMetricNameKey, Long> map = applicationIdVsMetricNameVsMetricIdCache.getAll(keys);
            List<Long> ret = new ArrayList<>(fullNames.size());
            for (ApplicationIdMetricNameKey key : orderedKeys) {
                Long metricId = map.get(key);
                if (metricId == null) {
                    metricId = applicationIdVsMetricNameWithColonVsMetricIdCache.get(key);
                    if (metricId == null) {
                        logger.info(Markers.METADATA_CACHE, "ID000062 Metric '{}' not found for app {}", key.getMetricName(), key.getApplicationId());
                    }
                }
                ret.add(metricId);
            }
            return ret;
        }
    }

    /**
     * APP_AGENT maps to the app availability metric, and MACHINE_AGENT and DB_AGENT to the machine
     * one; any other agent type throws IllegalArgumentException.
     */
    private String agentTypeToAvailabilityMetricName(int intType) {
        AgentType type = AgentType.valueOf(intType);
        switch (type) {
            case APP_AGENT:
                return "Agent|App|Availability";
            case MACHINE_AGENT:
            case DB_AGENT:
                return "Agent|Machine|Availability";
            default:
                throw new IllegalArgumentException("Unrecognized agent type " + type);
        }
    }

    /**
     * Maps each non-virtual metric whose hole handling is not NO_ZEROFILL_COUNTER to its app's
     * availability metric for its agent kind. The first pass collects distinct (app, availability
     * name) keys for one batch lookup, and the second resolves each metric from it. For example,
     * three app-agent metrics of app 5 share one key.
     */
    @Override
    public Map<Long, Long> getAvailabilityMetricIdsForMetrics(Collection<MetricProto.Metric> metrics) {
        //create the list of application-metric name pairs for the batch lookup.
        Set<ApplicationIdMetricNameKey> applicationIdMetricNameKeys = new HashSet<>();
        for (MetricProto.Metric metric : metrics) {
            if (!metric.getIsVirtual() &&
                MetricHoleHandlingType.NO_ZEROFILL_COUNTER.ordinal() != metric.getHoleHandlingType()) {
                String metricName = agentTypeToAvailabilityMetricName(metric.getAgentType());
                ApplicationIdMetricNameKey applicationIdMetricNameKey =
                    new ApplicationIdMetricNameKey(metric.getApplicationId(), metricName);
                applicationIdMetricNameKeys.add(applicationIdMetricNameKey);
            }
        }
        //do a batch lookup of all the metric ids for the given application-metric name keys
        Map<ApplicationIdMetricNameKey, Long> availabilityMetricIdMap = applicationIdVsMetricNameVsMetricIdCache.getAll(applicationIdMetricNameKeys);

        Map<Long, Long> availabilityMetricIdsForMetricIds = new HashMap<>();
        //now inflate the relationship from metric id to availability metric id.
        for (MetricProto.Metric metric : metrics) {
            // A metric id already resolved is skipped, so a repeated metric is handled once.
            if (!availabilityMetricIdsForMetricIds.containsKey(metric.getId()))
                if (!metric.getIsVirtual() &&
                    MetricHoleHandlingType.NO_ZEROFILL_COUNTER.ordinal() != metric.getHoleHandlingType()) {
                    String metricName = agentTypeToAvailabilityMetricName(metric.getAgentType());
                    ApplicationIdMetricNameKey applicationIdMetricNameKey =
                        new ApplicationIdMetricNameKey(metric.getApplicationId(), metricName);
                    Long availabilityMetricId = availabilityMetricIdMap.get(applicationIdMetricNameKey);
                    if (availabilityMetricId != null) {
                        availabilityMetricIdsForMetricIds.put(metric.getId(), availabilityMetricId);
                    }
                }
        }
        return availabilityMetricIdsForMetricIds;
    }

    @Override
    public Map<Long, Set<Long>> getParentVirtualMetricIds(Set<Long> childMetricIds) {
        return childMetricIdVsParentVirtualMetricIdCache.getAll(childMetricIds);
    }

    /**
     * Removes only virtualMetricId from each child's parent set; any other parents stay.
     */
    @Override
    public void removeVirtualMetricForChildMetricIds(long virtualMetricId, Set<Long> childMetricIds) {
        Set<Long> parentMetricIdSet = Collections.singleton(virtualMetricId);
        for (Long childMetric : childMetricIds) {
            childMetricIdVsParentVirtualMetricIdCache.invalidate(childMetric, parentMetricIdSet);
        }
    }

    @Override
    public void removeMachineToNodesRelationsFromCache(long machineId, Set<Long> nodeIds) {
        machineIdVsNodeIds.invalidate(machineId, nodeIds);
    }

    /**
     * Nukes the caches tied to one entity type together with the indexes that refer to it. For
     * example, APPLICATION_COMPONENT_NODE also clears agents, machine-to-node links, tier node
     * sets and the node-name index. Types without a case are logged and clear nothing.
     */
    @Override
    public void clearCache(EntityType entityType) {
        switch (entityType) {
            case APPLICATION_COMPONENT:
                appIdVsTierIdsCache.nuke();
                tierCache.nuke();
                tierIdVsNodeIdCache.nuke();
                break;
            case APPLICATION_COMPONENT_NODE:
                nodesCache.nuke();
                agentsCache.nuke();
                machineIdVsNodeIds.nuke();
                tierIdVsNodeIdCache.nuke();
                appIdAndNodeNameVsNodeIdCache.nuke();
                break;
            case APPLICATION:
                applicationsCache.nuke();
                appIdVsTierIdsCache.nuke();
                accountIdVsAppIdsCache.nuke();
                appIdVsBtIdsCache.nuke();
                applicationIdVsMobileAppIdsCache.nuke();
                mobileAppIdVsApplicationIdCache.nuke();
                break;
            case APPLICATION_DIAGNOSTIC_DATA:
                addCache.nuke();
                entityIdVsAddTypeVsAddIdCache.nuke();
                break;
            case MACHINE_INSTANCE:
                machinesCache.nuke();
                machineIdVsNodeIds.nuke();
                accountIdVsMachineInternalNameVsMachineIdCache.nuke();
                accountIdVsMachineInstanceIdsCache.nuke();

                break;
            case METRIC:
                metricQueryAdminService.nukeMetricMetadataCaches();
                applicationIdVsMetricNameVsMetricIdCache.nuke();
                applicationIdVsMetricNameWithColonVsMetricIdCache.nuke();
                accountWideMetricIdVsAppIdVsMetricIdCache.nuke();
                childMetricIdVsParentVirtualMetricIdCache.nuke();
                break;
            case ACCOUNT:
                accountsCache.nuke();
                accountsCacheByName.nuke();
                accountConfigurationsCache.nuke();
                // nuking other account-based caches
                accountIdVsAppIdsCache.nuke();
                accountIdVsMachineInternalNameVsMachineIdCache.nuke();

                accountIdAndUaNameVsUaId.nuke();
                accountIdAndUaIdVsUaGroupId.nuke();
                accountIdAndUaGroupIdVsUaRulebookId.nuke();
                uaRulebooksCache.nuke();
                uaConfigurationsCache.nuke();
                break;
            case USER:
                userNameCache.nuke();
                userCache.nuke();
                break;
            case IDENTITY:
                identityCache.nuke();
                identityMappedEntityCache.nuke();
                break;
            case METRIC_BASELINE:
                baselinesCache.nuke();
                break;
            case SIM_MACHINE:
                accountIdVsSimMachineIdsCache.nuke();
                accountIdAndSimMachineHostIdVsSimMachineId.nuke();
                simMachinesCache.nuke();
                break;
            default:
                logger.info(Markers.METADATA_CACHE, "ID000045 Attempt to clear un-cached entities of type {}.",entityType.name());
                break;
        }
    }

    /**
     * Protected hook used by removeNodes. It invalidates node protos, their (application, name)
     * index keys rebuilt from the protos, and the given agents.
     */
    protected void _clearNodesFromCache(Set<NodeProto.Node> nodes, Set<Long> agentIds) {
        Set<Long> nodeIds = new HashSet<>();
        Set<AppIdNodeNameKey> appIdNodeNameKeys = new HashSet<>();
        // aggregate all the node ids to be invalidated.
        for (NodeProto.Node node : nodes) {
            nodeIds.add(node.getId());
            appIdNodeNameKeys.add(new AppIdNodeNameKey(node.getApplication(), node.getName()));
        }

        nodesCache.invalidateAll(nodeIds);

        appIdAndNodeNameVsNodeIdCache.invalidateAll(appIdNodeNameKeys);
        agentsCache.invalidateAll(agentIds);
    }

    /**
     * Removes only the listed node ids from each machine's set; other links stay.
     */
    protected void _clearMachineToNodesRelationsFromCache(Map<Long, Set<Long>> machineToNodesToInvalidate) {
        for (Map.Entry<Long, Set<Long>> e : machineToNodesToInvalidate.entrySet()) {
            machineIdVsNodeIds.invalidate(e.getKey(), e.getValue());
        }
    }

    /**
     * Every account put goes through here so the id cache and the lower-cased name index stay in
     * step.
     */
    protected void _putAccountInCache(AccountProto.Account proto) {
        Long key = proto.getId();
        accountsCache.put(key, proto);
        accountsCacheByName.put(proto.getName().toLowerCase(), key);
    }

    @VisibleForTesting
    public static void enablePrintStackTraceForNotFoundCase() {
        printStackTraceForNotFoundCase = true;
    }
    @VisibleForTesting
    public static void disablePrintStackTraceForNotFoundCase() {
        printStackTraceForNotFoundCase = false;
    }

    /**
     * Protected hook: metric protos are stored by the metric query admin service, not by a cache
     * in this class.
     */
    protected void _putMetricsInCache(Collection<MetricProto.Metric> protos) {
        metricQueryAdminService.putMetricsIntoCache(protos);
    }

    /**
     * Writes the (account-wide metric id, app id) entry only when multiple apps per machine are
     * enabled, the metric comes from a machine agent and it has an account-wide metric.
     * removeMetrics invalidates under the same conditions.
     */
    private void updateAccountWideMetricMapForMetricAdd(MetricEntity metric){
        if(!ControllerFlags.getInstance().isMultipleAppsPerMachineEnabled()){
            return;
        }
        if(!metric.getAgentType().equals(AgentType.MACHINE_AGENT)){
            return;
        }
        AccountWideMetricEntity awmE = metric.getAccountWideMetric();
        if(awmE==null){
            return;
        }
        accountWideMetricIdVsAppIdVsMetricIdCache.put(new AccountWideMetricIdApplicationIdKey(awmE.getId(), metric.getApplication().getId()), metric.getId());
    }

    /**
     * For each metric it indexes the name and its colon-to-pipe form, converts it to a proto, and
     * adds it to each child's parent set when virtual. It then updates the account-wide index, and
     * finally writes all protos in one call.
     */
    private void addMetricsInBatch(Collection<MetricEntity> metrics) {
        if (metrics.isEmpty()) {
            logger.info(Markers.METADATA_CACHE, "ID000026 Nothing to add");
            return;
        }
        List<MetricProto.Metric> batchedWrites = new ArrayList<MetricProto.Metric>(metrics.size());
        // add to caches and build up batched writes
        for (MetricEntity metric : metrics) {
            Long applicationId = metric.getApplication().getId();
            Long metricId = metric.getId();
            applicationIdVsMetricNameVsMetricIdCache.put(new ApplicationIdMetricNameKey(applicationId, metric.getName()), metricId);
            if (metric.getName().indexOf(':') > 0) {
                String metricNameWithoutColon = StringUtils.replace(metric.getName(), ":", "|");
                applicationIdVsMetricNameWithColonVsMetricIdCache.put(new ApplicationIdMetricNameKey(applicationId, metricNameWithoutColon), metricId);
            }

            batchedWrites.add(metric.toProto());
            // virtual metrics need to update the map of child-> parent virtual metric ids
            if (metric.isVirtual()) {
                long virtualMetricId = metricId;
                for (MetricEntity childMetricEntity : metric.getChildMetrics()) {
                    Long childMetricId = childMetricEntity.getId();
                    childMetricIdVsParentVirtualMetricIdCache.add(childMetricId, Collections.singleton(virtualMetricId));
                }
            }
            updateAccountWideMetricMapForMetricAdd(metric);
        }
        
        //add metric protos to batch cache
        _putMetricsInCache(batchedWrites);
    }

    /**
     * Runs the account check on all metrics first, then passes them to addMetricsInBatch in chunks
     * of at most 2000. For example, 4500 metrics become batches of 2000, 2000 and 500. The
     * do-while always runs at least once, which the empty-input return above makes harmless.
     */
    @Override
    public void addMetrics(Collection<MetricEntity> metrics) {
        if (metrics == null || metrics.isEmpty()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        
        if (logger.isDebugEnabled()) {
            logger.debug("ID000026 adding metrics to cache: " + AEntity.getIdSet(metrics));
        }
        if (ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            for (MetricEntity metric : metrics) {
                long accountId = metric.getApplication().getAccount().getId();
                verifyEntityAccountId(EntityType.METRIC, metric.getId(), accountId);
            }
        }
        
        // Partition list of metrics into batches of up to 2000
        int batchSize = 2000;
        Iterator<MetricEntity> it = metrics.iterator();
        do {
            List<MetricEntity> batch = new ArrayList<MetricEntity>(2000);
            for (int x=0; x < 2000 && it.hasNext(); x++) {
                batch.add(it.next());
            }
            addMetricsInBatch(batch);
        } while (it.hasNext());
        
        if (metrics.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000026 added {} metrics in {} msec", metrics.size(), System.currentTimeMillis() - startTime);
        }
    }

    /**
     * The TimestampedObject and SEP getters below read local caches that load through their
     * configured loaders; each remove drops one key so the next get reloads it.
     */
    @Override
    public TimestampedObject<JMXMetricRule[]> getJMXRulesForApp(long appId) {
        return jmxRulesCache.get(appId);
    }

    @Override
    public void removeJMXRulesForApp(long appId) {
        jmxRulesCache.invalidate(appId);
    }

    @Override
    public BTProto.BT getBTById(long btId) {
        BTProto.BT bt = btCache.get(btId);
        if (bt == null) {
            logger.warn(Markers.METADATA_CACHE, "ID000065 Business transaction with Id:{} not found in cache", btId);
        }
        return bt;
    }

    @Override
    public Map<Long, BTProto.BT> getBtsByIds(Set<Long> btIds) {
        Map<Long, BTProto.BT> idVsBt = btCache.getAll(btIds);
        if (idVsBt.isEmpty()) {
            logger.debug("ID000018 BTs {} not found", btIds);
        }
        return removeNullValues(idVsBt);
    }

    @Override
    public void addBT(@NotNull BusinessTransactionEntity bt) {
        logger.info(Markers.METADATA_CACHE, "ID000027 adding bt {}", bt.getId());
        btCache.put(bt.getId(), bt.toProto());
    }

    @Override
    public void removeBT(long btId) {
        logger.info(Markers.METADATA_CACHE, "ID000027 removing bt {}", btId);
        btCache.invalidate(btId);
    }

    @Override
    public AddProto.Add getAddById(long addId) {
        return addCache.get(addId);
    }

    @Override
    public Map<Long, AddProto.Add> getAddsByIds(Set<Long> addIds) {
        Map<Long, AddProto.Add> map = addCache.getAll(addIds);
        if (map.isEmpty()) {
            logger.debug("ID000018 Adds {} not found", addIds);
        }

        return removeNullValues(map);
    }

    /**
     * The proto goes into addCache only for entity types accepted by includeADDProtoInCache, but
     * the (entity, type, key) to id mapping is stored for every type.
     */
    @Override
    public void addApplicationDiagnosticData(@NotNull ApplicationDiagnosticDataEntity aDD) {
        logger.info(Markers.METADATA_CACHE, "ID000027 adding add {}", aDD.getId());

        if (includeADDProtoInCache(aDD.getEntityType())) {
            addCache.put(aDD.getId(), aDD.toProto());
        }
        MemoryEfficientEntityDefinition def = new MemoryEfficientEntityDefinition(aDD.getEntityType(), aDD.getEntityId());
        EntityDefinitionAndAddKey key = new EntityDefinitionAndAddKey(def, aDD.getDiagnosticType(), aDD.getKey());
        entityIdVsAddTypeVsAddIdCache.put(key, aDD.getId());

    }

    /**
     * Returns null for entity types whose protos are never cached, even when getAddIdByKey would
     * find an id; otherwise it resolves key to id to proto.
     */
    @Override
    public AddProto.Add getAddByKey(EntityType entityType, long entityId, ApplicationDiagnosticDataType type, String addKey) {
        if (!includeADDProtoInCache(entityType)) {
            return null;
        }

        EntityDefinitionAndAddKey key = new EntityDefinitionAndAddKey(new MemoryEfficientEntityDefinition(entityType, entityId), type, addKey);
        Long id = entityIdVsAddTypeVsAddIdCache.get(key);
        if (id != null) {
            return addCache.get(id);
        }

        return null;
    }

    /**
     * For example, APPLICATION_COMPONENT is accepted and APPLICATION_COMPONENT_NODE is not.
     */
    public static boolean includeADDProtoInCache(EntityType entityType) {
        return entityType == EntityType.APPLICATION || entityType == EntityType.APPLICATION_COMPONENT || entityType == EntityType.MOBILE_APPLICATION;
    }

    /**
     * Works for every entity type, unlike getAddByKey.
     */
    @Override
    public Long getAddIdByKey(EntityType entityType, long entityId, ApplicationDiagnosticDataType type, String addKey)
    {

        EntityDefinitionAndAddKey key = new EntityDefinitionAndAddKey(new MemoryEfficientEntityDefinition
            (entityType, entityId), type, addKey);
        return this.entityIdVsAddTypeVsAddIdCache.get(key);
    }

    /**
     * Mirrors addApplicationDiagnosticData: the proto is invalidated only for the cached types,
     * the id mapping always.
     */
    @Override
    public void removeApplicationDiagnosticData(ApplicationDiagnosticDataEntity aDD)
    {

        logger.info(Markers.METADATA_CACHE,"ID000027 removing add {}", aDD.getId());
        if(includeADDProtoInCache(aDD.getEntityType())) {
            this.addCache.invalidate(aDD.getId());
        }
        MemoryEfficientEntityDefinition entityDefinition =
            new MemoryEfficientEntityDefinition(aDD.getEntityType(), aDD.getEntityId());
        this.entityIdVsAddTypeVsAddIdCache.invalidate(new EntityDefinitionAndAddKey(entityDefinition,
            aDD.getDiagnosticType(), aDD.getKey()));
    }

    @Override
    public TimestampedObject<ApplicationDiagnosticDataInfo> getApplicationDiagnosticDataInfosForNode(long nodeId) {
        return this.addInfoCache.get(nodeId);
    }

    @Override
    public void removeApplicationDiagnosticDataInfosForNode(long nodeId)
    {
        this.addInfoCache.invalidate(nodeId);
    }

    @Override
    public TimestampedObject<CustomExitPointDefinitons> getCustomExitPointDefinitionsForTier(long tierId) {
        return this.customExitPointDefinitionsCache.get(tierId);
    }

    @Override
    public void removeCustomExitPointDefinitionsForTier(long tierId) {
        this.customExitPointDefinitionsCache.invalidate(tierId);
    }

    @Override
    public TimestampedObject<Config.AutoDiscoveryBackendConfigsHolder> getAutodiscoveryBackendConfigsHolderForTier(long tierId) {
        return this.autodiscoveryBackendConfigCache.get(tierId);
    }

    @Override
    public void removeAutodiscoveryBackendConfigsHolderForTier(long tierId) {
        this.autodiscoveryBackendConfigCache.invalidate(tierId);
    }

    @Override
    public TimestampedObject<InfoPointConfigsCache> getInfoPointConfigForApp(long appId) {
        return this.infoPointsConfigsCache.get(appId);
    }

    @Override
    public void removeInfoPointConfigsFromCache(long appId) {
        this.infoPointsConfigsCache.invalidate(appId);
    }

    @Override
    public ServiceEndpointDefinitionsWrapper getSEPDefinitionsForTier(long tierId) {
        return this.sepDefinitionsWrapperCache.get(tierId);
    }

    @Override
    public void removeSEPDefinitionsForTier(long tierId) {
        this.sepDefinitionsWrapperCache.invalidate(tierId);
    }

    @Override
    public TimestampedObject<ServiceEndpointMatchConfig[]> getSEPConfigsForTier(long tierId) {
        return this.sepConfigsCache.get(tierId);
    }

    @Override
    public void removeSEPConfigsForTier(long tierId) {
        this.sepConfigsCache.invalidate(tierId);
    }

    /**
     * Returns the canonical instance from entityDefinitionsPool; the temporary definition built
     * here is kept only when it is the first of its value.
     */
    @Override
    public MemoryEfficientEntityDefinition internEntityDefinition(@NotNull EntityType type, long val) {
        return entityDefinitionsPool.getUnchecked(new MemoryEfficientEntityDefinition(type, val));
    }

    @Override
    public ApplicationProto.Application getApplicationForTier(long tierId) {
        return this.getApplicationByEntity(EntityType.APPLICATION_COMPONENT,tierId);
    }

    @Override
    public void addUa(long accountId, String uaName, long uaId) {

        AccountIdAndUaNameKey accountIdAndUaNameKey = new AccountIdAndUaNameKey(accountId, uaName);
        accountIdAndUaNameVsUaId.put(accountIdAndUaNameKey, uaId);
    }

    /**
     * Drops the name-to-id entry and the whole group-id set of that Ua.
     */
    @Override
    public void removeUa(long accountId, String uaName, long uaId) {

        AccountIdAndUaNameKey accountIdAndUaNameKey = new AccountIdAndUaNameKey(accountId, uaName);
        accountIdAndUaNameVsUaId.invalidate(accountIdAndUaNameKey);

        AccountIdAndUaIdKey accountIdAndUaIdKey = new AccountIdAndUaIdKey(accountId, uaId);
        accountIdAndUaIdVsUaGroupId.invalidate(accountIdAndUaIdKey);
    }

    @Override
    public Optional<Long> getUaIdByAccountAndUaName(long accountId, String uaName) {

        AccountIdAndUaNameKey key = new AccountIdAndUaNameKey(accountId, uaName);
        Long agentId = accountIdAndUaNameVsUaId.get(key);
        return Optional.fromNullable(agentId);
    }

    @Override
    public void addUaToUaGroup(long accountId, long uaId, long uaGroupId) {

        AccountIdAndUaIdKey accountIdAndUaIdKey = new AccountIdAndUaIdKey(accountId, uaId);
        accountIdAndUaIdVsUaGroupId.add(accountIdAndUaIdKey, Collections.singleton(uaGroupId));
    }

    @Override
    public void removeUaFromUaGroup(long accountId, long uaId, long uaGroupId) {

        AccountIdAndUaIdKey accountIdAndUaIdKey = new AccountIdAndUaIdKey(accountId, uaId);
        accountIdAndUaIdVsUaGroupId.invalidate(accountIdAndUaIdKey, Collections.singleton(uaGroupId));
    }

    @Override
    public Set<Long> getUaGroupIdsByAccountAndUaId(long accountId, long uaId) {

        AccountIdAndUaIdKey accountIdAndUaIdKey = new AccountIdAndUaIdKey(accountId, uaId);
        return accountIdAndUaIdVsUaGroupId.get(accountIdAndUaIdKey);
    }

    @Override
    public void addUaGroup(long accountId, long uaGroupId, long uaCurrentRulebookId) {

        AccountIdAndUaGroupIdKey accountIdAndUaGroupIdKey = new AccountIdAndUaGroupIdKey(accountId, uaGroupId);
        accountIdAndUaGroupIdVsUaRulebookId.put(accountIdAndUaGroupIdKey, uaCurrentRulebookId);
    }

    @Override
    public void removeUaGroup(long accountId, long uaGroupId) {

        AccountIdAndUaGroupIdKey accountIdAndUaGroupIdKey = new AccountIdAndUaGroupIdKey(accountId, uaGroupId);
        accountIdAndUaGroupIdVsUaRulebookId.invalidate(accountIdAndUaGroupIdKey);
    }

    @Override
    public Optional<Long> getUaRulebookIdByAccountIdAndUaGroupId(long accountId, long uaGroupId) {

        AccountIdAndUaGroupIdKey accountIdAndUaGroupIdKey = new AccountIdAndUaGroupIdKey(accountId, uaGroupId);
        Long uaRulebookId = accountIdAndUaGroupIdVsUaRulebookId.get(accountIdAndUaGroupIdKey);
        return Optional.fromNullable(uaRulebookId);
    }

    /**
     * Stores the rulebook with the entity's own version.
     */
    @Override
    public void addUaRulebook(long accountId, UaBookEntity uaBookEntity) {
        addUaRulebook(accountId, uaBookEntity, uaBookEntity.getVersion());
    }

    /**
     * The stored proto carries uaRulebookVersion, which can differ from the entity's own version.
     */
    @Override
    public void addUaRulebook(long accountId, UaBookEntity uaBookEntity, int uaRulebookVersion) {

        AccountIdAndUaRulebookIdKey accountIdAndUaRulebookIdKey = new AccountIdAndUaRulebookIdKey(accountId, uaBookEntity.getId());
        uaRulebooksCache.put(accountIdAndUaRulebookIdKey, UaRulebookEntityAndProtoFactory.toProto(uaBookEntity, uaRulebookVersion));
    }

    @Override
    public void removeUaRulebook(long accountId, long uaRulebookId, String uaRulebookName) {

        AccountIdAndUaRulebookIdKey accountIdAndUaRulebookIdKey = new AccountIdAndUaRulebookIdKey(accountId, uaRulebookId);
        uaRulebooksCache.invalidate(accountIdAndUaRulebookIdKey);
    }

    /**
     * Reads the rulebook proto by (account, rulebook id) and converts it back to an entity through
     * UaRulebookEntityAndProtoFactory.
     */
    @Override
    public Optional<UaBookEntity> getUaRulebookByAccountIdAndUaRulebookId(long accountId, long uaRulebookId) {

        AccountIdAndUaRulebookIdKey accountIdAndUaRulebookIdKey = new AccountIdAndUaRulebookIdKey(accountId, uaRulebookId);
        UaRulebookProto.UaRulebook uaRulebook = uaRulebooksCache.get(accountIdAndUaRulebookIdKey);
        UaBookEntity uaBookEntity = UaRulebookEntityAndProtoFactory.toEntity(uaRulebook);
        return Optional.fromNullable(uaBookEntity);
    }

    /**
     * Keyed by the entity's account id and name; removeUaConfiguration and getUaConfiguration must
     * pass that same pair.
     */
    @Override
    public void addUaConfiguration(UaConfigurationEntity uaConfigurationEntity) {

        AccountIdAndUaConfigurationNameKey accountIdAndUaConfigurationNameKey =
                new AccountIdAndUaConfigurationNameKey(uaConfigurationEntity.getAccountId(), uaConfigurationEntity.getName());
        uaConfigurationsCache.put(accountIdAndUaConfigurationNameKey, UaConfigurationEntityAndProtoFactory.toProto(uaConfigurationEntity));
    }

    @Override
    public void removeUaConfiguration(long accountId, String uaConfigurationName) {

        AccountIdAndUaConfigurationNameKey accountIdAndUaConfigurationNameKey =
                new AccountIdAndUaConfigurationNameKey(accountId, uaConfigurationName);
        uaConfigurationsCache.invalidate(accountIdAndUaConfigurationNameKey);
    }

    @Override
    public Optional<UaConfigurationEntity> getUaConfiguration(long accountId, String uaConfigurationName) {

        AccountIdAndUaConfigurationNameKey accountIdAndUaConfigurationNameKey =
                new AccountIdAndUaConfigurationNameKey(accountId, uaConfigurationName);
        UaConfigurationProto.UaConfiguration uaConfiguration = uaConfigurationsCache.get(accountIdAndUaConfigurationNameKey);
        UaConfigurationEntity uaConfigurationEntity = UaConfigurationEntityAndProtoFactory.toEntity(uaConfiguration);
        return Optional.fromNullable(uaConfigurationEntity);
    }

    // Add metric configs for a set of entities in batch mode
    @Override
    public void addMetricsForEntities(long appId, Set<MemoryEfficientEntityDefinition> metricConfigMapEntities) {

        if (metricConfigMapEntities.isEmpty()) {
            logger.info(Markers.METADATA_CACHE,"ID000255 No entity to metric mappings to add");
            return;
        }
        long startTime = System.currentTimeMillis();

        // Each entity becomes an APP_INFRA_PERF key for this app and is refreshed through
        // metricConfigMapService.update, one entity at a time.
        for (MemoryEfficientEntityDefinition metricConfigMapEntry : metricConfigMapEntities) {
            MetricQueryConfigMapKey key = MetricQueryConfigMapKey
                    .create(appId, MetricTreeRootType.APP_INFRA_PERF, metricConfigMapEntry);
            metricConfigMapService.update(key);
        }
        long timeTaken = System.currentTimeMillis() - startTime;
        if (logger.isDebugEnabled()) {
            logger.debug(Markers.METADATA_CACHE,"ID000259 Time taken for adding {} entity to metric id mappings into metadata cache is {}",
                    metricConfigMapEntities.size(), timeTaken);
        }
    }

    /**
     * Interns the entity definition, then builds the APP_INFRA_PERF config map key for this app
     * and returns the service's metric ids.
     */
    @Override
    public Set<Long> getMetricIdsByEntityTypeAndIdForAppInfraTreeRootType(long appId,
                                                                          EntityType entityType,
                                                                          long entityId) {
        MemoryEfficientEntityDefinition entityDefinition = internEntityDefinition(entityType, entityId);
        MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(appId, MetricTreeRootType.APP_INFRA_PERF, entityDefinition);
        return metricConfigMapService.getMetrics(key);
    }

    @VisibleForTesting
     void removeMetricsFromMetricConfigMapCache(Set<Long> metricIds) {
       metricConfigMapService.invalidate(metricIds);
    }

    /**
     * Builds the key with an interned definition, the same way the getter above does, so both
     * refer to the same entry.
     */
    @VisibleForTesting
    void invalidateMetricConfigMapCacheForEntity(MetricTreeRootType type, long appId, EntityType entityType, Long
             entityId) {
        MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(appId, type, internEntityDefinition(entityType, entityId));
        metricConfigMapService.invalidate(key);
    }

    /**
     * Tiers resolve through their application, nodes and applications through their own protos,
     * and dashboards through dashboardIdVsAccountIdCache. Any other type, or a missing entity,
     * gives null.
     */
    @Override
    public Long getAccountIdByEntity(EntityType entityType, long entityId) {

        switch(entityType) {
            case APPLICATION_COMPONENT:
                ApplicationProto.Application appForTier = getApplicationForTier(entityId);
                return appForTier == null ? null : appForTier.getAccount();
            case APPLICATION_COMPONENT_NODE:
                NodeProto.Node node = getNodeById(entityId);
                return node == null ? null : node.getAccount();
            case APPLICATION:
                ApplicationProto.Application app = getApplicationById(entityId);
                return app == null ? null : app.getAccount();
            case DASHBOARD:
                return dashboardIdVsAccountIdCache.get(entityId);
            default:
                return  null;

        }
    }

    @Override
    public void removeDashboard(long dashboardId) {
        dashboardIdVsAccountIdCache.invalidate(dashboardId);
    }

    @Override
    public void removeDashboards(Set<Long> dashboardIds) {
        dashboardIdVsAccountIdCache.invalidateAll(dashboardIds);
    }

    @Override
    public void removeBaseline(long baselineId) {
        logger.info(Markers.METADATA_CACHE,"ID000350 Removing baseline {}", baselineId);
        this.baselinesCache.invalidate(baselineId);
    }

    @Override
    public MetricBaselineProto.Baseline getMetricBaselineById(long baselineId) {
        return this.baselinesCache.get(baselineId);
    }

    /**
     * Returns 0 when the loader throws a checked exception or yields null, which Guava reports as
     * InvalidCacheLoadException.
     */
    @Override
    @VisibleForTesting
    public long getDefaultBaselineId(long appId) {

        final long InvalidBaselineId = 0;
        Long baselineId;
        try {
            baselineId = defaultBaselines.get(appId);
            if (baselineId == null) {
                baselineId = InvalidBaselineId;
            }
        } catch (ExecutionException | CacheLoader.InvalidCacheLoadException e) {
            baselineId = InvalidBaselineId;
        }
        return baselineId;
    }

    /**
     * Both ids pass through InternedObjectsStore.intern before going into the Guava cache.
     */
    @Override
    public void setDefaultBaseline(long applicationId, long newDefaultBaselineId) {

        defaultBaselines.put(InternedObjectsStore.intern(applicationId),
                InternedObjectsStore.intern(newDefaultBaselineId));
    }

    @Override
    public void invalidateDefaultBaselines(Set<Long> applicationIds) {
        defaultBaselines.invalidateAll(applicationIds);
    }

    /**
     * Scans the account's applications one lookup at a time and returns the first whose name
     * matches ignoring case, or null.
     */
    @Override
    public ApplicationProto.Application getApplicationByNameAndAccountId(String applicationName, long accountId) {

        for (long appId : getAppIdsByAccount(accountId)) {
            ApplicationProto.Application app = getApplicationById(appId);
            if (app.getName().equalsIgnoreCase(applicationName)) {
                return app;
            }
        }

        return null;
    }

    /**
     * The whole account-id set lives under the single key 1L.
     */
    @Override
    public Set<Long> getAllAccountIds() {
        return allAccountIdsCache.get(1L);
    }

    @Override
    public JMXInstanceNameProto.JMXInstanceName getJMXInstanceNameById(long id) {
        return jmxInstanceNameCache.get(id);
    }

    @Override
    public Map<Long, JMXInstanceNameProto.JMXInstanceName> getJMXInstanceNamesByIds(Set<Long> ids) {
        Map<Long, JMXInstanceNameProto.JMXInstanceName> idVsJmx = jmxInstanceNameCache.getAll(ids);
        if (idVsJmx.isEmpty()) {
            logger.debug("ID000018 JMXNames {} not found", ids);
        }
        return removeNullValues(idVsJmx);
    }

    @Override
    public void invalidateJMXInstanceNameById(long id) {
        jmxInstanceNameCache.invalidate(id);
    }

    /**
     * The key takes path before name, the reverse of this method's parameters;
     * invalidateJMXInstanceNameByCompositeKey builds it in the same order so both hit the same
     * entry.
     */
    @Override
    public Long getJMXInstanceNameByCompositeKey(long applicationId, String name, String path) {
        JMXInstanceNameCompositeKey key = new JMXInstanceNameCompositeKey(applicationId, path, name);
        return jmxInstanceCompositeKeyCache.get(key);
    }

    @Override
    public void invalidateJMXInstanceNameByCompositeKey(long applicationId, String name, String path) {
        JMXInstanceNameCompositeKey key = new JMXInstanceNameCompositeKey(applicationId, path, name);
        jmxInstanceCompositeKeyCache.invalidate(key);
    }

    /**
     * Package-private so tests can observe the unauthorized-access warnings logged by the machine
     * lookup above.
     */
    @VisibleForTesting
    void warnLogMessage(Marker marker, String message) {
        logger.warn(marker, message);
    }

}
