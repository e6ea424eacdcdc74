/*
 * Declares the metadata cache that callers fill and evict by numeric id: applications, accounts,
 * users, machines, simulated machines, nodes, metrics, business transactions, tiers, diagnostic
 * data, UA rulebooks, dashboards, baselines and JMX instance names. Lookups return ids, protobuf
 * messages, Guava Optionals, or TimestampedObject wrappers for per-app, per-tier and per-node
 * configuration. All members are abstract except the two node-name lookups, whose defaults return
 * absent. Entries written through an add method are meant to be evicted through the matching
 * remove or invalidate method with the same key parts.
 */
package com.appdynamics.metadata.cache;

import appdynamics.pb.Config;

import com.appdynamics.metadata.cache.entitycache.AccountIdAndSimMachineHostId;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.JMXInstanceNameProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.ua.controller.db.books.UaBookEntity;
import com.appdynamics.ua.controller.db.configurations.UaConfigurationEntity;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinitionsWrapper;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.beans.model.InfoPointConfigsCache;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.rest.controller.request.ApplicationDiagnosticDataInfo;
import com.fenvetra.ee.rest.controller.request.CustomExitPointDefinitons;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

/**
 * Most members come in add/remove or get/remove pairs taking the same ids. When a key's shape
 * changes, change both sides together.
 */
public interface IMetadataCache extends IMetadataCacheFacade {

    /**
     * Default lifetime in seconds: TimeUnit.HOURS.toSeconds(1) is 3600. The cast to int is exact
     * for this value.
     */
    int DEFAULT_LOCAL_CACHE_TTL = (int) TimeUnit.HOURS.toSeconds(1L);

    // Application CRUD
    void addApplication(@NotNull ApplicationEntity applicationEntity);

    void addApplications(@NotNull Collection<ApplicationEntity> applications);

    void removeApplications(@NotNull Collection<ApplicationEntity> applications);

    /**
     * Only an account id is passed, so any refreshed configuration has to come from the
     * implementation rather than from the caller.
     */
    void updateAccountConfigurationCache(long accountId);

    // Account CRUD
    void addAccounts(@NotNull Collection<AccountEntity> accounts);

    void addAccount(@NotNull AccountEntity account);

    /**
     * Takes just the id, so callers can evict an account without loading its entity.
     */
    void removeAccount(long accountId);

    // User CRUD
    void removeUser(long userId);

    // Metric Cache
    Long getMetricIdByName(long applicationId, String metricName);

    /**
     * Batch form of getMetricIdByName for one application. The result is a list, not a map, so the
     * signature links ids to names only by position.
     */
    List<Long> getMetricIdsByNames(long applicationId, List<String> metricNames);

    Map<Long, Long> getAvailabilityMetricIdsForMetrics(Collection<MetricProto.Metric> metrics);

    /**
     * Each value is a Guava Optional, so the map can mark a requested id as absent instead of
     * leaving its key out.
     */
    Map<Long, Optional<MetricProto.Metric>> getMetricsMapByIds(@NotNull Set<Long> metricIds);

    /**
     * Each metric id maps to a set of parent virtual metric ids.
     * removeVirtualMetricForChildMetricIds works the other way round: it takes one parent and a
     * set of its children.
     */
    Map<Long, Set<Long>> getParentVirtualMetricIds(Set<Long> metricIds);

    void removeVirtualMetricForChildMetricIds(long parentMetricId, Set<Long> childMetricIds);

    // Machine Cache
    void addMachines(Collection<MachineInstanceEntity> machines);

    void addMachine(MachineInstanceEntity machine);

    /**
     * Simulated machines are added as protobuf messages, while ordinary machines are added as
     * MachineInstanceEntity.
     */
    void addSimMachines(Set<SimMachineProto.SimMachine> simMachines);

    void addSimMachine(SimMachineProto.SimMachine simMachine);

    /**
     * Takes the internal name as well as the id because machines can also be looked up by account
     * and internal name. Pass the same name that was cached.
     */
    void removeMachine(long accountId, long machineId, String machineInternalName);

    /**
     * The host id here is the same key that getSimMachineIdByAccountAndHostId looks up, so pass
     * the value that was cached.
     */
    void removeSimMachine(long accountId, long machineId, String hostId);

    Set<Long> getSimMachineIdsForAccount(long accountId);

    /**
     * Reads back the messages stored by addSimMachine(s), keyed by id.
     */
    Map<Long, SimMachineProto.SimMachine> getSimMachinesById(Set<Long> simMachineIds);

    /**
     * This is Guava's Optional, not java.util.Optional. Use isPresent() or absent(), not null
     * checks or empty().
     */
    Optional<Long> getSimMachineIdByAccountAndHostId(long accountId, String hostId);

    /**
     * Returns only the ids, without the host id each one came from. Use the
     * AccountIdAndSimMachineHostId variant when that link is needed.
     */
    Collection<Long> getSimMachineIdsByAccountAndHostIds(long accountId, Set<String> hostIds);

    /**
     * Keys combine the account id with each host id, so results stay distinct per account.
     */
    Map<AccountIdAndSimMachineHostId, Long> getAccountAndHostIdtoSimMachineIdByAccountAndHostIds(long accountId, Set<String> hostIds);

    Set<Long> getMachineIdsForAccount(long accountId);

    /**
     * The String parameter is matched together with the account id, the same pair removeMachine
     * takes as account id and internal name.
     */
    Optional<Long> getMachineIdByAccountAndMachineInternalName(long accountId, String machineId);

    /**
     * Get node id by app ID and node name
     */
    default Optional<Long> getNodeIdsByAppIdNodeName(long appId, String machineInternalName) {
      // Without an override this finds no node for any input. The <Long> witness fixes the type of
      // Guava's absent().
      return Optional.<Long>absent();
    }

    /**
     * The default returns absent, not an empty map, for every input. Override it to provide
     * results.
     */
    default Optional<Map<String, Long>> getNodeIdsByAppIdNodeNames(long appId, Set<String> machineInternalNames) {
      return Optional.absent();
    }

    /**
     * Takes node ids, not agent ids.
     */
    void invalidateAgentByNodeId(Set<Long> nodeIds);

    /**
     * Batch counterpart of addNode.
     */
    void addNodes(Collection<ApplicationComponentNodeEntity> nodes);

    void addAgent(AgentEntity agent);

    void addNode(@NotNull ApplicationComponentNodeEntity node);

    void removeNodes(@NotNull Set<ApplicationComponentNodeEntity> nodes);

    /**
     * Links a node to a machine. getRegisteredNodesForMachine and getNodesForMachines read the
     * link, and removeMachineToNodesRelationsFromCache removes it.
     */
    void addNodeToMachine(long machineId, long nodeId);

    Set<Long> getRegisteredNodesForMachine(long machineId);

    Map<Long, Set<Long>> getNodesForMachines(Set<Long> machineIds);

    /**
     * Keyed by machine id, with every application found for that machine given as protobuf
     * messages.
     */
    Map<Long, Set<ApplicationProto.Application>> getApplicationsForMachines(Set<Long> machineIds);

    /**
     * Despite its name, the second argument holds machine instance messages, not bare ids. Results
     * are keyed by Long and scoped to the given account.
     */
    Map<Long, SimMachineProto.SimMachine> getSimMachineForMachines(long accountId, Collection<MachineInstanceProto.MachineInstance> machineIds);

    /**
     * Looks up metric ids for a set of account-wide metric ids within one application.
     */
    Map<Long, Long> getMetricsForAccountWideMetricsAndApp(Collection<Long> accountWideMetricIds, long appId);

    void addMetrics(Collection<MetricEntity> metrics);

    void removeMetrics(Collection<MetricEntity> metrics);

    /**
     * The rules come back in a TimestampedObject. removeJMXRulesForApp evicts the same per-app
     * entry.
     */
    TimestampedObject<JMXMetricRule[]> getJMXRulesForApp(long appId);

    void removeJMXRulesForApp(long appId);

    void addBT(@NotNull BusinessTransactionEntity bt);

    void removeBT(long btId);

    // Custom Metrics
    void addApplicationDiagnosticData(@NotNull ApplicationDiagnosticDataEntity applicationDiagnosticData);

    void removeApplicationDiagnosticData(ApplicationDiagnosticDataEntity applicationDiagnosticData);

    /**
     * Returns the cached message. getAddIdByKey takes the same four-part key and returns only the
     * id.
     */
    AddProto.Add getAddByKey(EntityType entityType, long entityId, ApplicationDiagnosticDataType dataCollectorType, String customMetricBaseLogicalPath);

    Long getAddIdByKey(EntityType entityType,
                       long entityId,
                       ApplicationDiagnosticDataType dataCollectorType,
                       String addKey);

    /**
     * Per-node entry in a TimestampedObject. removeApplicationDiagnosticDataInfosForNode drops it.
     */
    TimestampedObject<ApplicationDiagnosticDataInfo> getApplicationDiagnosticDataInfosForNode(long nodeId);

    void removeApplicationDiagnosticDataInfosForNode(long nodeId);

    // Custom Exit Points
    TimestampedObject<CustomExitPointDefinitons> getCustomExitPointDefinitionsForTier(long tierId);

    void removeCustomExitPointDefinitionsForTier(long tierId);

    TimestampedObject<Config.AutoDiscoveryBackendConfigsHolder> getAutodiscoveryBackendConfigsHolderForTier(long tierId);

    void removeAutodiscoveryBackendConfigsHolderForTier(long tierId);

    // Tier
    void removeNodeFromTier(long tierId, long nodeId);

    /**
     * Drops every tier of an application. removeTierByTierId drops one tier and needs both the app
     * id and the tier id.
     */
    void removeAllTiersForApp(long appId);

    void removeTiersRelatedCache(long tierId);

    void removeTierByTierId(long appId, long tierId);

    void removeMachineToNodesRelationsFromCache(long machineId, Set<Long> nodeIds);

    /**
     * Takes only the tier id, so the refreshed data comes from the implementation. addTierToCache
     * is the form where the caller supplies the message.
     */
    void updateTierCache(long tierId);

    /**
     * Links a tier id to an app. removeTierIdsForApp clears those links for the app.
     */
    void addTierIdToCache(long appId, long tierId);

    void removeTierIdsForApp(long appId);

    void addTierToCache(long tierId, TierProto.Tier tier);

    // Info Points
    TimestampedObject<InfoPointConfigsCache> getInfoPointConfigForApp(long appId);

    void removeInfoPointConfigsFromCache(long appId);

    // Service End Point Detection
    ServiceEndpointDefinitionsWrapper getSEPDefinitionsForTier(long tierId);

    void removeSEPDefinitionsForTier(long tierId);

    TimestampedObject<ServiceEndpointMatchConfig[]> getSEPConfigsForTier(long tierId);

    void removeSEPConfigsForTier(long tierId);

    // Interning
    MemoryEfficientEntityDefinition internEntityDefinition(@NotNull EntityType entityType, long entityId);

    // Historical navigation
    List<Long> filterNodesByTierNameAndHistorical(List<Long> lastNodes, String lastTierName);

    /**
     * Pairs with removeMobileApplicationFromApp, which takes the same app id and mobile
     * application id.
     */
    void addMobileApplicationToApp(long appId, long mobileApplicationId);

    void removeMobileApplicationFromApp(long appId, long mobileApplicationId);

    /**
     * Adding and removing both take the account, a name and an id. getUaIdByAccountAndUaName looks
     * the id up by account and name.
     */
    void addUa(long accountId, String uaGroupName, long uaGroupId);

    void removeUa(long accountId, String uaName, long uaId);

    Optional<Long> getUaIdByAccountAndUaName(long accountId, String uaName);

    /**
     * Links a UA id to a group within an account. getUaGroupIdsByAccountAndUaId returns every
     * group linked to that UA.
     */
    void addUaToUaGroup(long accountId, long uaId, long uaGroupId);

    void removeUaFromUaGroup(long accountId, long uaId, long uaGroupId);

    Set<Long> getUaGroupIdsByAccountAndUaId(long accountId, long uaId);

    /**
     * Stores the rulebook id for a group. getUaRulebookIdByAccountIdAndUaGroupId reads it back.
     */
    void addUaGroup(long accountId, long uaGroupId, long rulebookId);

    void removeUaGroup(long accountId, long uaGroupId);

    Optional<Long> getUaRulebookIdByAccountIdAndUaGroupId(long accountId, long uaGroupId);

    /**
     * Overload with an explicit version. The two-argument form leaves the version to the
     * implementation.
     */
    void addUaRulebook(long accountId, UaBookEntity rule, int version);

    /**
     * Two-argument form: the version is left to the implementation.
     */
    void addUaRulebook(long accountId, UaBookEntity entity);

    /**
     * Needs the configuration string as well as the rulebook id.
     */
    void removeUaRulebook(long accountId, long rulebookId, String configuration);

    Optional<UaBookEntity> getUaRulebookByAccountIdAndUaRulebookId(long accountId, long rulebookId);

    /**
     * Takes only the entity, so the account and name that removal and lookup use come from it.
     */
    void addUaConfiguration(UaConfigurationEntity entity);

    void removeUaConfiguration(long accountId, String name);

    Optional<UaConfigurationEntity> getUaConfiguration(long accountId, String name);

    /**
     * Records metrics for a set of entities in one app.
     * getMetricIdsByEntityTypeAndIdForAppInfraTreeRootType queries by one entity type and id.
     */
    void addMetricsForEntities(long appId, Set<MemoryEfficientEntityDefinition> entities);

    Set<Long> getMetricIdsByEntityTypeAndIdForAppInfraTreeRootType(long appId, EntityType entityType, long entityId);

    /**
     * Links a business transaction id to an app. removeBtIdFromApp undoes it.
     */
    void addBtIdToApp(long appId, long btId);

    void removeBtIdFromApp(long appId, long btId);

    /**
     * Single and batch forms. Keep their effects in step.
     */
    void removeDashboard(long dashboardId);
    void removeDashboards(Set<Long> dashboardIds);

    void removeBaseline(long baselineId);

    /**
     * removeBaseline evicts the entry returned here.
     */
    MetricBaselineProto.Baseline getMetricBaselineById(long baselineId);

    /**
     * Returns a primitive long, so a missing default cannot be reported as null.
     */
    long getDefaultBaselineId(long appId);

    /**
     * Sets the value that getDefaultBaselineId returns. invalidateDefaultBaselines clears it for
     * several apps at once.
     */
    void setDefaultBaseline(long appId, long baselineId);

    void invalidateDefaultBaselines(Set<Long> appIds);

    JMXInstanceNameProto.JMXInstanceName getJMXInstanceNameById(long id);

    /**
     * Batch form of getJMXInstanceNameById, keyed by the requested ids.
     */
    Map<Long, JMXInstanceNameProto.JMXInstanceName> getJMXInstanceNamesByIds(Set<Long> ids);

    void invalidateJMXInstanceNameById(long id);

    /**
     * The composite key is the application id, object name and instance name.
     * invalidateJMXInstanceNameByCompositeKey takes the same triple.
     */
    Long getJMXInstanceNameByCompositeKey(long applicationId, String objectName, String instanceName);

    /**
     * Evicts by the same application, object name and instance name triple that
     * getJMXInstanceNameByCompositeKey uses. invalidateJMXInstanceNameById evicts by id.
     */
    void invalidateJMXInstanceNameByCompositeKey(long applicationId, String objectName, String instanceName);
}
