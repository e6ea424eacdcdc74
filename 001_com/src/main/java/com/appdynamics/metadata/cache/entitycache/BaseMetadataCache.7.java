package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metadata.protobuf.generated.UaConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.UaRulebookProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.metric.query.MetricQueryAdminService;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Abstract metadata cache that keeps entity protos alongside secondary index caches (name to id,
 * parent to child ids, composite keys to ids); every write or clear must keep a primary cache and
 * its indexes in step.
 */
public abstract class BaseMetadataCache implements IMetadataCache, CacheAdmin, Preloader {
    private static final Logger logger = RepetitiveMessageLogManager
            .getLogger(BaseMetadataCache.class.getName(), 10, TimeUnit.MINUTES.toMillis(1),
                    new Marker[] {Markers.METADATA_CACHE });

    /**
     * Volatile so a toggle from a test thread is seen by cache threads without further locking.
     */
    private static volatile boolean printStackTraceForNotFoundCase = false;

    @VisibleForTesting
    StoreBackedCache<Long, MachineInstanceProto.MachineInstance> machinesCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsMachineInstanceIdsCache;
    @VisibleForTesting
    StoreBackedCache<Long, SimMachineProto.SimMachine> simMachinesCache;
    private StoreBackedCache<Long, ApplicationProto.Application> applicationsCache;
    private StoreBackedCache<Long, TierProto.Tier> tierCache;
    private StoreBackedCache<Long, AccountProto.Account> accountsCache;
    /**
     * Keys are account names lowercased by _putAccountInCache, so a lookup must lowercase its name
     * too or it will miss.
     */
    private StoreBackedCache<String, Long> accountsCacheByName;
    private StoreBackedCache<Long, AccountConfigurationProto.AccountConfiguration> accountConfigurationsCache;
    @VisibleForTesting
    StoreBackedCache<Long, NodeProto.Node> nodesCache;
    private StoreBackedCache<Long, AgentProto.Agent> agentsCache;
    private StoreBackedCache<ApplicationIdMetricNameKey,Long> applicationIdVsMetricNameVsMetricIdCache;
    /**
     * Despite the name, keys hold the metric name with every ':' replaced by '|', as written in
     * addMetricsInBatch.
     */
    private StoreBackedCache<ApplicationIdMetricNameKey,Long> applicationIdVsMetricNameWithColonVsMetricIdCache;
    private StoreBackedCache<AccountWideMetricIdApplicationIdKey,Long> accountWideMetricIdVsAppIdVsMetricIdCache;
    private StoreBackedCache<Long, UserProto.User> userCache;
    private StoreBackedCache<String, Long> userNameCache;
    private StoreBackedCache<Long, IdentityProto.Identity> identityCache;
    private StoreBackedCache<String, Long> identityMappedEntityCache;
    private StoreBackedCache<Long, BTProto.BT> btCache;
    private StoreBackedCache<Long, AddProto.Add> addCache;
    private StoreBackedCache<Long, MetricBaselineProto.Baseline> baselinesCache;
    private StoreBackedCache<EntityDefinitionAndAddKey,Long> entityIdVsAddTypeVsAddIdCache;
    private StoreBackedCache<Long, TimestampedObject<JMXMetricRule[]>> jmxRulesCache;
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
    private StoreBackedCollectionsCache<Long, Long> applicationIdVsMobileAppIdsCache;
    private StoreBackedCache<Long, Long> mobileAppIdVsApplicationIdCache;
    private StoreBackedCollectionsCache<Long, Long> appIdVsBtIdsCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsSimMachineIdsCache;

    @VisibleForTesting
    StoreBackedCache<AppIdNodeNameKey, Long> appIdAndNodeNameVsNodeIdCache;
    private StoreBackedCache<AccountIdAndUaNameKey, Long> accountIdAndUaNameVsUaId;
    private StoreBackedCollectionsCache<AccountIdAndUaIdKey, Long> accountIdAndUaIdVsUaGroupId;
    private StoreBackedCache<AccountIdAndUaGroupIdKey, Long> accountIdAndUaGroupIdVsUaRulebookId;
    private StoreBackedCache<AccountIdAndUaRulebookIdKey, UaRulebookProto.UaRulebook> uaRulebooksCache;
    private StoreBackedCache<AccountIdAndUaConfigurationNameKey, UaConfigurationProto.UaConfiguration> uaConfigurationsCache;
    @VisibleForTesting
    StoreBackedCache<AccountIdAndSimMachineHostId, Long> accountIdAndSimMachineHostIdVsSimMachineId;

    private final MetricQueryAdminService metricQueryAdminService;

    /**
     * Returns metric id to availability metric id, one entry per distinct metric id; metrics with
     * no cached availability metric are left out rather than mapped to null.
     */
    @Override
    public Map<Long, Long> getAvailabilityMetricIdsForMetrics(Collection<MetricProto.Metric> metrics) {
        //create the list of application-metric name pairs for the batch lookup.
        Set<ApplicationIdMetricNameKey> applicationIdMetricNameKeys = new HashSet<>();
        // The set collapses metrics of the same application and agent type into one key, so the
        // batch lookup asks for each pair once.
        for (MetricProto.Metric metric : metrics) {
            // Virtual metrics and NO_ZEROFILL_COUNTER metrics get no availability metric; the
            // second loop must apply the same filter or it looks up keys that were never fetched.
            // The test compares the stored int with ordinal(), so reordering that enum changes the
            // result.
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
            // A metric id seen twice in the input is resolved only once.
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

    @Override
    public void removeVirtualMetricForChildMetricIds(long virtualMetricId, Set<Long> childMetricIds) {
        // Only this one virtual metric id is named for each child, not the child's whole parent
        // set.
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
     * Each case clears the main cache for the type plus every index keyed by it or holding its
     * ids, so no index can return an id whose entry is gone. A new cache for a type must be added
     * to its case here.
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
            // The ADD proto cache and the key-to-id index go together, since getAddByKey reads the
            // index first and then the proto.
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
            // Metric protos live in the metric query service (see _putMetricsInCache), so its
            // caches are cleared with the local metric indexes.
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
            // Types with no cache are only logged; nothing is cleared.
            default:
                logger.info(Markers.METADATA_CACHE, "ID000045 Attempt to clear un-cached entities of type {}.",entityType.name());
                break;
        }
    }

    /**
     * Clears nodes from both the id cache and the (application, node name) index, so a name lookup
     * cannot still return a removed node id. Agent ids are given separately because they are not
     * taken from the nodes.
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

    protected void _clearMachineToNodesRelationsFromCache(Map<Long, Set<Long>> machineToNodesToInvalidate) {
        for (Map.Entry<Long, Set<Long>> e : machineToNodesToInvalidate.entrySet()) {
            machineIdVsNodeIds.invalidate(e.getKey(), e.getValue());
        }
    }

    protected void _putAccountInCache(AccountProto.Account proto) {
        Long key = proto.getId();
        accountsCache.put(key, proto);
        // Lowercased here; lookups by name must lowercase the same way.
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

    
    protected void _putMetricsInCache(Collection<MetricProto.Metric> protos) {
        metricQueryAdminService.putMetricsIntoCache(protos);
    }

    /**
     * Records (account-wide metric id, application id) to metric id only when multiple apps per
     * machine are enabled, the metric is from a machine agent and it has an account-wide metric;
     * otherwise nothing is written.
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
     * Updates the index caches one metric at a time, then writes all protos in a single call at
     * the end.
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
            // Only names with a ':' after the first character get the extra entry; a leading ':'
            // is ignored. For example "Custom Metrics:Foo:Bar" is stored as "Custom
            // Metrics|Foo|Bar".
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

    @Override
    public void addMetrics(Collection<MetricEntity> metrics) {
        // A null or empty input returns before any logging, verification or batching.
        if (metrics == null || metrics.isEmpty()) {
            return;
        }
        long startTime = System.currentTimeMillis();
        
        if (logger.isDebugEnabled()) {
            logger.debug("ID000026 adding metrics to cache: " + AEntity.getIdSet(metrics));
        }
        // When the flag is on, every metric's account is checked before any metric in the input is
        // cached.
        if (ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            for (MetricEntity metric : metrics) {
                long accountId = metric.getApplication().getAccount().getId();
                verifyEntityAccountId(EntityType.METRIC, metric.getId(), accountId);
            }
        }
        
        // Partition list of metrics into batches of up to 2000
        int batchSize = 2000;
        // The do-while needs at least one element, which the empty check above ensures. Batches
        // hold at most 2000 metrics: 4500 metrics go in batches of 2000, 2000 and 500.
        Iterator<MetricEntity> it = metrics.iterator();
        do {
            List<MetricEntity> batch = new ArrayList<MetricEntity>(2000);
            for (int x=0; x < 2000 && it.hasNext(); x++) {
                batch.add(it.next());
            }
            addMetricsInBatch(batch);
        } while (it.hasNext());
        
        // Single-metric adds are not timed in the log, which keeps per-metric calls quiet.
        if (metrics.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000026 added {} metrics in {} msec", metrics.size(), System.currentTimeMillis() - startTime);
        }
    }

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
        // A miss is logged and null is returned, not thrown.
        if (bt == null) {
            logger.warn(Markers.METADATA_CACHE, "ID000065 Business transaction with Id:{} not found in cache", btId);
        }
        return bt;
    }

    @Override
    public Map<Long, BTProto.BT> getBtsByIds(Set<Long> btIds) {
        Map<Long, BTProto.BT> idVsBt = btCache.getAll(btIds);
        // Logged only when no id was found at all; a partial hit is not logged.
        if (idVsBt.isEmpty()) {
            logger.debug("ID000018 BTs {} not found", btIds);
        }
        // The map from getAll passes through removeNullValues before it is returned.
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

    @Override
    public void addApplicationDiagnosticData(@NotNull ApplicationDiagnosticDataEntity aDD) {
        logger.info(Markers.METADATA_CACHE, "ID000027 adding add {}", aDD.getId());

        // The proto is cached only for entity types accepted by includeADDProtoInCache, but the
        // key-to-id index is written for every type.
        if (includeADDProtoInCache(aDD.getEntityType())) {
            addCache.put(aDD.getId(), aDD.toProto());
        }
        MemoryEfficientEntityDefinition def = new MemoryEfficientEntityDefinition(aDD.getEntityType(), aDD.getEntityId());
        EntityDefinitionAndAddKey key = new EntityDefinitionAndAddKey(def, aDD.getDiagnosticType(), aDD.getKey());
        entityIdVsAddTypeVsAddIdCache.put(key, aDD.getId());

    }

    @Override
    public AddProto.Add getAddByKey(EntityType entityType, long entityId, ApplicationDiagnosticDataType type, String addKey) {
        // For other entity types the index may still hold an id, but the proto was never cached,
        // so null is returned without a lookup.
        if (!includeADDProtoInCache(entityType)) {
            return null;
        }

        EntityDefinitionAndAddKey key = new EntityDefinitionAndAddKey(new MemoryEfficientEntityDefinition(entityType, entityId), type, addKey);
        // Two-step lookup: composite key to ADD id, then id to proto; an unknown key gives null.
        Long id = entityIdVsAddTypeVsAddIdCache.get(key);
        if (id != null) {
            return addCache.get(id);
        }

        return null;
    }

    /**
     * Shared by the add and lookup paths so both agree on which entity types have their ADD protos
     * cached.
     */
    public static boolean includeADDProtoInCache(EntityType entityType) {
        return entityType == EntityType.APPLICATION || entityType == EntityType.APPLICATION_COMPONENT || entityType == EntityType.MOBILE_APPLICATION;
    }

}
