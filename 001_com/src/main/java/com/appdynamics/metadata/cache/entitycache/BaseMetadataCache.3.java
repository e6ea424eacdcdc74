package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.cache.entitycache.loaders.IdentityValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.UserValueLoader;
import com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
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
import com.appdynamics.platform.apm.db.IdentityDao;
import com.appdynamics.platform.apm.db.JMXInstanceNameDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.MobileApplicationDao;
import com.appdynamics.platform.apm.db.UserDao;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.CacheDebugSupport;
import com.appdynamics.platform.services.cache.CacheStore;
import com.appdynamics.platform.services.cache.Stats;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.ISimMachineEntityToSimMachineProtoConverter;
import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.books.IUaBookDao;
import com.appdynamics.ua.controller.db.configurations.IUaConfigurationDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupAgentDao;
import com.appdynamics.ua.controller.db.groups.IUaGroupBookDao;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

public abstract class BaseMetadataCache implements IMetadataCache, CacheAdmin, Preloader {

    private static final Logger logger =
        RepetitiveMessageLogManager.getLogger(BaseMetadataCache.class.getName(), 10, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.METADATA_CACHE});
    /**
     * This is volatile so a value set by setInitialized on one thread is seen by readers on
     * others.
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
    private StoreBackedCache<Long, TierProto.Tier> tierCache;

    private StoreBackedCache<Long, AccountConfigurationProto.AccountConfiguration> accountConfigurationsCache;

    @VisibleForTesting
    StoreBackedCache<Long, NodeProto.Node> nodesCache;

    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameVsMetricIdCache;

    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameWithColonVsMetricIdCache;

    private StoreBackedCache<AccountWideMetricIdApplicationIdKey, Long> accountWideMetricIdVsAppIdVsMetricIdCache;

    private StoreBackedCollectionsCache<Long, Long> childMetricIdVsParentVirtualMetricIdCache;

    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> tierIdVsNodeIdCache;

    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> appIdVsTierIdsCache;

    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsAppIdsCache;

    private final IPersistenceManager persistenceManager;
    private final UserValueLoader userValueLoader;
    private final IdentityValueLoader identityValueLoader;

    /**
     * getStats and clearAllCaches iterate this list, so a cache missing from it is neither
     * reported nor cleared.
     */
    private List<CacheDebugSupport> allCaches = new ArrayList<>();

    /**
     * A null store means the caches live in memory (see isInMemoryCache). getStats and
     * reportMetrics skip the store when it is null.
     */
    private CacheStore<byte[]> cacheStore;
    private final MetricConfigMapService metricConfigMapService;
    private final MetricMetadataStatisticsService metricMetadataStatisticsService;
    private final MetricMetadataService metricMetadataService;
    private final MetricQueryAdminService metricQueryAdminService;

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
        // Only these two services are null-checked, so construction fails immediately without
        // them.
        this.metricMetadataService = Objects.requireNonNull(metricMetadataService, "metricMetadataService parameter is null!");
        this.metricQueryAdminService = Objects.requireNonNull(metricQueryAdminService, "metricQueryAdminService parameter is null!");
        this.simMachineDao = simMachineDao;
        this.simMachineEntityToProtoConverter = simMachineEntityToProtoConverter;
        this.metricMetadataStatisticsService = metricMetadataStatisticsService;
        this.jmxInstanceNameDao = jmxInstanceNameDao;

        // This runs last so that anything reset() reads from the fields above is already assigned.
        reset();
    }

    @Override
    public Boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean value) {
        this.initialized = value;
    }

    protected boolean isInMemoryCache() {
        return cacheStore == null;
    }

    /**
     * Subclasses override this to set an expiration time.
     */
    protected int getCacheExpirationTimeInSecs() {
        // Default to -1 meaning there is no RTTL
        return -1;
    }

    @Override
    public void removeMetrics(Collection<MetricEntity> metrics) {
        // A null or empty collection is a no-op. Null elements are skipped below.
        if (metrics == null || metrics.isEmpty()) {
            return;
        }
        boolean fine = logger.isDebugEnabled();
        if (fine) {
            logger.debug("ID000026 Removing metrics from cache: " + metrics);
        }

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
            // The flag value read once above is used for every metric in this call. The check runs
            // only for metrics whose application getApplicationById returns.
            if (metadataCacheAccountVerificationEnabled) {
                ApplicationProto.Application applicationById = getApplicationById(metric.getApplication().getId());
                if (applicationById != null) {
                    verifyEntityAccountId(EntityType.METRIC, metric.getId(), metric.getApplication().getAccount().getId());
                }
            }

            metricIds.add(id);

            // An account-wide key is built only when multiple apps per machine is enabled, the
            // metric comes from a machine agent, and it has an account-wide metric.
            if (ControllerFlags.getInstance().isMultipleAppsPerMachineEnabled() && AgentType.MACHINE_AGENT == metric.getAgentType()) {
                AccountWideMetricEntity accountWideMetric = metric.getAccountWideMetric();

                if (accountWideMetric != null) {
                    AccountWideMetricIdApplicationIdKey accountWideMetricIdApplicationIdKey = new AccountWideMetricIdApplicationIdKey(
                            accountWideMetric.getId(), metric.getApplication().getId());
                    accountWideMetricIdApplicationIdKeys.add(accountWideMetricIdApplicationIdKey);
                }
            }

            applicationIdMetricNameKeys.add(new ApplicationIdMetricNameKey(application.getId(), name));

            // Only a colon after the first character counts. Such a name gets a second key with
            // every ':' replaced by '|', so "A:B:C" also clears the key "A|B|C".
            if (name.indexOf(':') > 0) {
                String metricNameWithoutColon = StringUtils.replace(name, ":", "|");
                applicationIdMetricNameWithColonKeys.add(new ApplicationIdMetricNameKey(application.getId(), metricNameWithoutColon));
            }
            if (metric.isVirtual()) {
                //This metric is a virtual metric. Associate this virtual metric with all of its child metrics.
                //this is to ensure that when any of the child metrics gets deleted, associated virtual metrics get deleted as well.
                Long virtualMetricId = metric.getId();
                // This groups virtual ids by child. Virtual metrics 7 and 9 that both list child 3
                // yield {3: {7, 9}}.
                for (MetricEntity childMetric : metric.getChildMetrics()) {
                    Long childMetricId = childMetric.getId();
                    Set<Long> virtualMetricIds = childMetricIdVsVirtualMetricIds.computeIfAbsent(childMetricId, k -> new HashSet<>());
                    virtualMetricIds.add(virtualMetricId);
                }
            }
        }

        // All keys are gathered first and invalidated here in batches. Whole child-to-virtual
        // entries for the removed ids go first, then the loop below drops only the removed virtual
        // ids from each child's set, keeping any other virtual ids.
        metricQueryAdminService.invalidateMetricsFromCaches(metricIds);
        childMetricIdVsParentVirtualMetricIdCache.invalidate(metricIds);
        applicationIdVsMetricNameVsMetricIdCache.invalidateAll(applicationIdMetricNameKeys);
        applicationIdVsMetricNameWithColonVsMetricIdCache.invalidateAll(applicationIdMetricNameWithColonKeys);
        accountWideMetricIdVsAppIdVsMetricIdCache.invalidateAll(accountWideMetricIdApplicationIdKeys);
        for (Map.Entry<Long, Set<Long>> childMetricVsVirtualMetricEntry : childMetricIdVsVirtualMetricIds.entrySet()) {
            childMetricIdVsParentVirtualMetricIdCache.invalidate(childMetricVsVirtualMetricEntry.getKey(), childMetricVsVirtualMetricEntry.getValue());
        }

        removeMetricsFromMetricConfigMapCache(metricIds);
    }

    /**
     * The result is keyed by account-wide metric id, and ids with no cached metric are left out.
     * For ids {5, 6}, app 2, and a cache holding only (5, 2) -> 40, it returns {5: 40}. Duplicate
     * ids collapse into one key.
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
     * This gathers the registered caches, the metric query caches and the store (when present),
     * sorted by region name ignoring case.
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

        ret.sort((lhs, rhs) -> {
            String first = lhs.getCacheRegionName();
            String second = rhs.getCacheRegionName();
            return first.compareToIgnoreCase(second);
        });
        return ret.toArray(new Stats[0]);
    }

    /**
     * Only registered caches and the metric metadata caches are nuked. The cache store is not
     * cleared directly here.
     */
    @Override
    public void clearAllCaches() {
        for (CacheDebugSupport cache : allCaches) {
            cache.nuke();
        }
        metricQueryAdminService.nukeMetricMetadataCaches();
    }

    /**
     * The count is the sum of sizes over every Stats entry, including the cache store's. Caches of
     * 10, 20 and 5 entries report 35.
     */
    @Override
    public void reportMetrics() {
        int size = 0;
        for (Stats stat : getStats()) {
            size += stat.size();
        }
        AgentReportingHelper.reportAverageMetric("JVM|Caches|Metadata Cache|Count", size);
        if (this.cacheStore != null) {
            // A failure here is logged and swallowed, so the count reported above still stands.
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
     * The proto is built only to force the account's lazy fields to load, and the result is
     * discarded.
     */
    @Override
    public void preloadlazyEntities(AccountEntity account) {
        account.toProto();
    }

    /**
     * The application is loaded only for registered nodes, and the machine only for managed ones.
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
        // toProto's result is discarded. The call is made only for its loading side effect.
        machine.toProto();                      //force load the lazy entities
    }

    /**
     * Touching these getters loads the relations that removeMetrics reads. The account is read
     * there only when account verification is on, so it is loaded under the same flag.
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

    @Override
    public void preloadlazyEntities(ApplicationEntity applicationEntity) {
        applicationEntity.toProto();
        preloadlazyEntities(applicationEntity.getAccount());
    }

    @Override
    public void preloadlazyEntities(ApplicationComponentEntity tier) {
        tier.toProto();
        preloadlazyEntities(tier.getApplication());
    }

    @Override
    public void preloadlazyEntities(AccountConfigurationEntity accountConfigurationEntity) {
        accountConfigurationEntity.toProto();
        preloadlazyEntities(accountConfigurationEntity.getAccount());
    }

    /**
     * Only this node id is removed from the tier's set. The tier's other nodes stay cached.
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
     * Tiers with no cached node set are dropped from the result.
     */
    @Override
    public Map<Long, Set<Long>> getNodeIdsByTierIds(Set<Long> tierIds) {
        Map<Long, Set<Long>> ret = tierIdVsNodeIdCache.getAll(tierIds);
        return removeNullValues(ret);
    }

    /**
     * Node ids that nodesCache cannot resolve are dropped from the result.
     */
    public Map<Long, NodeProto.Node> getNodeIdToNodeMapByTierId(long tierId) {
        Set<Long> nodeIds = tierIdVsNodeIdCache.get(tierId);
        Map<Long, NodeProto.Node> nodesInfo = nodesCache.getAll(nodeIds);
        return removeNullValues(nodesInfo);
    }

    /**
     * An empty map comes back as the same instance. Otherwise a new map without null values is
     * built, so {1: a, 2: null} becomes {1: a}.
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
     * This is the union of node sets across the application's tiers. A node id seen twice is kept
     * once.
     */
    @Override
    public Set<Long> getNodeIdsByAppId(long appId) {
        final Set<Long> nodeIds = new HashSet<>();
        for (final Long tierId : getTierIdsByAppId(appId)) {
            nodeIds.addAll(getNodeIdsByTierId(tierId));
        }
        return nodeIds;
    }

    @Override
    public void updateTierCache(long tierId) {
        // Force the cache to re-read things
        tierCache.invalidate(tierId);
        tierCache.get(tierId);
    }

    /**
     * Invalidating first makes the following get reload from the loader instead of returning the
     * old entry.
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
     * The tier ids must be read before the application's entry is invalidated, since they are the
     * keys used to clear the tier and tier-to-node caches below.
     */
    @Override
    public void removeAllTiersForApp(long appId) {
        Set<Long> tierIds = getTierIdsByAppId(appId);
        tierCache.invalidateAll(tierIds);
        appIdVsTierIdsCache.invalidate(appId);
        tierIdVsNodeIdCache.invalidate(tierIds);
    }

    /**
     * Only this tier id is removed from the application's set, unlike removeTierIdsForApp, which
     * drops the whole entry.
     */
    @Override
    public void removeTierByTierId(long appId, long tierId) {
        appIdVsTierIdsCache.invalidate(appId, Collections.singleton(tierId));
        tierCache.invalidate(tierId);
        tierIdVsNodeIdCache.invalidate(tierId);
    }

    /**
     * The application-to-tier mapping is left unchanged.
     */
    @Override
    public void removeTiersRelatedCache(long tierId) {
        tierCache.invalidate(tierId);
        tierIdVsNodeIdCache.invalidate(tierId);
    }

    @Override
    public Set<Long> getAppIdsByAccount(long accountId) {
        return accountIdVsAppIdsCache.get(accountId);
    }

    /**
     * The value is stored directly without going through the loader.
     */
    @Override
    public void addTierToCache(long tierId, TierProto.Tier component) {
        tierCache.put(tierId, component);
    }


}
