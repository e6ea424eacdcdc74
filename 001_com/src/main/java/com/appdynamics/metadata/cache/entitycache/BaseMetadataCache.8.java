package com.appdynamics.metadata.cache.entitycache;

import appdynamics.pb.Config;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.JMXInstanceNameProto;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.UaConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.UaRulebookProto;
import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.metric.query.MetricQueryConfigMapKey;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.appdynamics.ua.controller.db.books.UaBookEntity;
import com.appdynamics.ua.controller.db.configurations.UaConfigurationEntity;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.InfoPointConfigsCache;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.rest.controller.request.ApplicationDiagnosticDataInfo;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * This base class backs metadata lookups with store-backed caches. Each get and remove pair must
 * build its key the same way, or an invalidation leaves the old entry in place.
 */
public abstract class BaseMetadataCache implements IMetadataCache, CacheAdmin, Preloader
{
    private static final Logger logger = RepetitiveMessageLogManager.getLogger(BaseMetadataCache.class.getName(),
        10,
        TimeUnit.MINUTES.toMillis(1), Markers.METADATA_CACHE);
    //all caches
    private StoreBackedCache<Long, AddProto.Add> addCache;
    private StoreBackedCache<Long, MetricBaselineProto.Baseline> baselinesCache;
    private StoreBackedCache<EntityDefinitionAndAddKey, Long> entityIdVsAddTypeVsAddIdCache;
    private StoreBackedCache<Long, TimestampedObject<ApplicationDiagnosticDataInfo>> addInfoCache;
    private StoreBackedCache<Long, TimestampedObject<CustomExitPointDefinitons>> customExitPointDefinitionsCache;
    private StoreBackedCache<Long, TimestampedObject<Config.AutoDiscoveryBackendConfigsHolder>> autodiscoveryBackendConfigCache;
    private StoreBackedCache<Long, TimestampedObject<InfoPointConfigsCache>> infoPointsConfigsCache;

    private StoreBackedCache<Long, ServiceEndpointDefinitionsWrapper> sepDefinitionsWrapperCache;
    private StoreBackedCache<Long, TimestampedObject<ServiceEndpointMatchConfig[]>> sepConfigsCache;

    private StoreBackedCollectionsCache<Long, Long> allAccountIdsCache;

    private StoreBackedCache<Long, JMXInstanceNameProto.JMXInstanceName> jmxInstanceNameCache;
    private StoreBackedCache<JMXInstanceNameCompositeKey, Long> jmxInstanceCompositeKeyCache;
    private StoreBackedCache<AccountIdAndUaNameKey, Long> accountIdAndUaNameVsUaId;
    private StoreBackedCollectionsCache<AccountIdAndUaIdKey, Long> accountIdAndUaIdVsUaGroupId;
    private StoreBackedCache<AccountIdAndUaGroupIdKey, Long> accountIdAndUaGroupIdVsUaRulebookId;
    private StoreBackedCache<AccountIdAndUaRulebookIdKey, UaRulebookProto.UaRulebook> uaRulebooksCache;
    private StoreBackedCache<AccountIdAndUaConfigurationNameKey, UaConfigurationProto.UaConfiguration> uaConfigurationsCache;

    private StoreBackedCache<Long, Long> dashboardIdVsAccountIdCache; // dashboard id vs account id

    private final MetricConfigMapService metricConfigMapService;
    /**
     * Volatile, so any thread reading the field sees the cache reference most recently assigned to
     * it.
     */
    private volatile LoadingCache<Long, Long> defaultBaselines;

    @Override
    public Long getAddIdByKey(EntityType entityType, long entityId, ApplicationDiagnosticDataType type, String addKey)
    {

        EntityDefinitionAndAddKey key = new EntityDefinitionAndAddKey(new MemoryEfficientEntityDefinition
            (entityType, entityId), type, addKey);
        return this.entityIdVsAddTypeVsAddIdCache.get(key);
    }

    @Override
    public void removeApplicationDiagnosticData(ApplicationDiagnosticDataEntity aDD)
    {

        logger.info(Markers.METADATA_CACHE,"ID000027 removing add {}", aDD.getId());
        // The ADD proto is cached only for some entity types. For the others there is nothing to
        // invalidate.
        if(includeADDProtoInCache(aDD.getEntityType())) {
            this.addCache.invalidate(aDD.getId());
        }
        MemoryEfficientEntityDefinition entityDefinition =
            new MemoryEfficientEntityDefinition(aDD.getEntityType(), aDD.getEntityId());
        // This key must match the one built in getAddIdByKey: the same entity type, entity id,
        // diagnostic type and key. Otherwise the id index keeps a stale entry. The id index is
        // cleared for every entity type, while the proto above is dropped only for the types that
        // cache it.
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


    @Override
    public MemoryEfficientEntityDefinition internEntityDefinition(@NotNull EntityType type, long val) {
        // getUnchecked means a pool load failure surfaces as an unchecked exception instead of
        // ExecutionException.
        return entityDefinitionsPool.getUnchecked(new MemoryEfficientEntityDefinition(type, val));
    }

    @Override
    public ApplicationProto.Application getApplicationForTier(long tierId) {
        // A tier's application is looked up with the tier id as an APPLICATION_COMPONENT entity.
        return this.getApplicationByEntity(EntityType.APPLICATION_COMPONENT,tierId);
    }

    @Override
    public void addUa(long accountId, String uaName, long uaId) {

        AccountIdAndUaNameKey accountIdAndUaNameKey = new AccountIdAndUaNameKey(accountId, uaName);
        accountIdAndUaNameVsUaId.put(accountIdAndUaNameKey, uaId);
    }

    @Override
    public void removeUa(long accountId, String uaName, long uaId) {

        AccountIdAndUaNameKey accountIdAndUaNameKey = new AccountIdAndUaNameKey(accountId, uaName);
        accountIdAndUaNameVsUaId.invalidate(accountIdAndUaNameKey);

        // The UA id is needed here because group membership is keyed by account and UA id, not by
        // name. Removing a UA drops both the name-to-id entry and its group-id entry.
        AccountIdAndUaIdKey accountIdAndUaIdKey = new AccountIdAndUaIdKey(accountId, uaId);
        accountIdAndUaIdVsUaGroupId.invalidate(accountIdAndUaIdKey);
    }

    @Override
    public Optional<Long> getUaIdByAccountAndUaName(long accountId, String uaName) {

        AccountIdAndUaNameKey key = new AccountIdAndUaNameKey(accountId, uaName);
        Long agentId = accountIdAndUaNameVsUaId.get(key);
        // Absent mappings become Optional.absent() instead of a null id.
        return Optional.fromNullable(agentId);
    }

    @Override
    public void addUaToUaGroup(long accountId, long uaId, long uaGroupId) {

        AccountIdAndUaIdKey accountIdAndUaIdKey = new AccountIdAndUaIdKey(accountId, uaId);
        // This adds a single group id to the UA's collection of group ids, so a UA can belong to
        // several groups.
        accountIdAndUaIdVsUaGroupId.add(accountIdAndUaIdKey, Collections.singleton(uaGroupId));
    }

    @Override
    public void removeUaFromUaGroup(long accountId, long uaId, long uaGroupId) {

        AccountIdAndUaIdKey accountIdAndUaIdKey = new AccountIdAndUaIdKey(accountId, uaId);
        // Only this one group id is removed. Other group memberships of the UA stay cached.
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

    @Override
    public void addUaRulebook(long accountId, UaBookEntity uaBookEntity) {
        // This overload stores the rulebook at the version carried by the entity itself.
        addUaRulebook(accountId, uaBookEntity, uaBookEntity.getVersion());
    }

    @Override
    public void addUaRulebook(long accountId, UaBookEntity uaBookEntity, int uaRulebookVersion) {

        AccountIdAndUaRulebookIdKey accountIdAndUaRulebookIdKey = new AccountIdAndUaRulebookIdKey(accountId, uaBookEntity.getId());
        // The rulebook is stored as a proto, and getUaRulebookByAccountIdAndUaRulebookId converts
        // it back to an entity on every read.
        uaRulebooksCache.put(accountIdAndUaRulebookIdKey, UaRulebookEntityAndProtoFactory.toProto(uaBookEntity, uaRulebookVersion));
    }

    @Override
    public void removeUaRulebook(long accountId, long uaRulebookId, String uaRulebookName) {

        AccountIdAndUaRulebookIdKey accountIdAndUaRulebookIdKey = new AccountIdAndUaRulebookIdKey(accountId, uaRulebookId);
        uaRulebooksCache.invalidate(accountIdAndUaRulebookIdKey);
    }

    @Override
    public Optional<UaBookEntity> getUaRulebookByAccountIdAndUaRulebookId(long accountId, long uaRulebookId) {

        AccountIdAndUaRulebookIdKey accountIdAndUaRulebookIdKey = new AccountIdAndUaRulebookIdKey(accountId, uaRulebookId);
        UaRulebookProto.UaRulebook uaRulebook = uaRulebooksCache.get(accountIdAndUaRulebookIdKey);
        UaBookEntity uaBookEntity = UaRulebookEntityAndProtoFactory.toEntity(uaRulebook);
        return Optional.fromNullable(uaBookEntity);
    }

    @Override
    public void addUaConfiguration(UaConfigurationEntity uaConfigurationEntity) {

        AccountIdAndUaConfigurationNameKey accountIdAndUaConfigurationNameKey =
                new AccountIdAndUaConfigurationNameKey(uaConfigurationEntity.getAccountId(), uaConfigurationEntity.getName());
        // The key is built from the entity's own account id and name. A later remove or get must
        // pass the same account and name.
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

        // An empty set only logs and returns, so the timing below is never reported for zero
        // entities.
        if (metricConfigMapEntities.isEmpty()) {
            logger.info(Markers.METADATA_CACHE,"ID000255 No entity to metric mappings to add");
            return;
        }
        long startTime = System.currentTimeMillis();

        // Each entity is keyed under the APP_INFRA_PERF root and updated one at a time. Calls to
        // this method are not applied atomically.
        for (MemoryEfficientEntityDefinition metricConfigMapEntry : metricConfigMapEntities) {
            MetricQueryConfigMapKey key = MetricQueryConfigMapKey
                    .create(appId, MetricTreeRootType.APP_INFRA_PERF, metricConfigMapEntry);
            metricConfigMapService.update(key);
        }
        // The elapsed time is in milliseconds and is logged only at debug level. It covers all
        // updates in the loop.
        long timeTaken = System.currentTimeMillis() - startTime;
        if (logger.isDebugEnabled()) {
            logger.debug(Markers.METADATA_CACHE,"ID000259 Time taken for adding {} entity to metric id mappings into metadata cache is {}",
                    metricConfigMapEntities.size(), timeTaken);
        }
    }


    @Override
    public Set<Long> getMetricIdsByEntityTypeAndIdForAppInfraTreeRootType(long appId,
                                                                          EntityType entityType,
                                                                          long entityId) {
        // The definition comes from the pool, so repeated lookups for the same entity reuse one
        // key object.
        MemoryEfficientEntityDefinition entityDefinition = internEntityDefinition(entityType, entityId);
        MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(appId, MetricTreeRootType.APP_INFRA_PERF, entityDefinition);
        return metricConfigMapService.getMetrics(key);
    }


    @VisibleForTesting
     void removeMetricsFromMetricConfigMapCache(Set<Long> metricIds) {
       metricConfigMapService.invalidate(metricIds);
    }

    @VisibleForTesting
    void invalidateMetricConfigMapCacheForEntity(MetricTreeRootType type, long appId, EntityType entityType, Long
             entityId) {
        // The entity definition is interned before it goes into the key, matching how
        // getMetricIdsByEntityTypeAndIdForAppInfraTreeRootType builds its keys.
        MetricQueryConfigMapKey key = MetricQueryConfigMapKey.create(appId, type, internEntityDefinition(entityType, entityId));
        metricConfigMapService.invalidate(key);
    }

    @Override
    public Long getAccountIdByEntity(EntityType entityType, long entityId) {

        // Only tiers, nodes, applications and dashboards resolve to an account. Any other type
        // returns null, and so does an entity missing from its cache. A tier is resolved through
        // its application.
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

    @Override
    @VisibleForTesting
    public long getDefaultBaselineId(long appId) {

        // A result of 0 means no default baseline: the loader returned nothing (Guava throws
        // InvalidCacheLoadException for a null load), the value was null, or the load failed with
        // a checked exception. Callers should test for 0, not null.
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

    @Override
    public void setDefaultBaseline(long applicationId, long newDefaultBaselineId) {

        // Both boxed ids go through InternedObjectsStore, so every entry for the same application
        // or baseline id shares one Long instance. That keeps the per-application map small.
        defaultBaselines.put(InternedObjectsStore.intern(applicationId),
                InternedObjectsStore.intern(newDefaultBaselineId));
    }

    @Override
    public void invalidateDefaultBaselines(Set<Long> applicationIds) {
        // Ids that are not cached are ignored. The next getDefaultBaselineId call for an
        // invalidated application goes back to the loader.
        defaultBaselines.invalidateAll(applicationIds);
    }

    @Override
    public ApplicationProto.Application getApplicationByNameAndAccountId(String applicationName, long accountId) {

        // This scans every application of the account and returns the first whose name matches,
        // ignoring case. It returns null when none match.
        for (long appId : getAppIdsByAccount(accountId)) {
            ApplicationProto.Application app = getApplicationById(appId);
            if (app.getName().equalsIgnoreCase(applicationName)) {
                return app;
            }
        }

        return null;
    }

    @Override
    public Set<Long> getAllAccountIds() {
        // All account ids live as one set under the fixed key 1L. Every caller reads and reloads
        // that single entry, never one entry per account.
        return allAccountIdsCache.get(1L);
    }

    @Override
    public JMXInstanceNameProto.JMXInstanceName getJMXInstanceNameById(long id) {
        return jmxInstanceNameCache.get(id);
    }

    @Override
    public Map<Long, JMXInstanceNameProto.JMXInstanceName> getJMXInstanceNamesByIds(Set<Long> ids) {
        Map<Long, JMXInstanceNameProto.JMXInstanceName> idVsJmx = jmxInstanceNameCache.getAll(ids);
        // The debug line appears only when no id was found at all. Partial misses pass silently,
        // and the map is filtered through removeNullValues before it is returned.
        if (idVsJmx.isEmpty()) {
            logger.debug("ID000018 JMXNames {} not found", ids);
        }
        return removeNullValues(idVsJmx);
    }

    @Override
    public void invalidateJMXInstanceNameById(long id) {
        jmxInstanceNameCache.invalidate(id);
    }

    @Override
    public Long getJMXInstanceNameByCompositeKey(long applicationId, String name, String path) {
        // The key takes path before name, the reverse of this method's parameters. The
        // invalidation at line 460 builds it in the same order, so a lookup and its invalidation
        // hit the same entry; keep both in step if either changes.
        JMXInstanceNameCompositeKey key = new JMXInstanceNameCompositeKey(applicationId, path, name);
        return jmxInstanceCompositeKeyCache.get(key);
    }

    @Override
    public void invalidateJMXInstanceNameByCompositeKey(long applicationId, String name, String path) {
        JMXInstanceNameCompositeKey key = new JMXInstanceNameCompositeKey(applicationId, path, name);
        jmxInstanceCompositeKeyCache.invalidate(key);
    }


    @VisibleForTesting
    void warnLogMessage(Marker marker, String message) {
        logger.warn(marker, message);
    }

}
