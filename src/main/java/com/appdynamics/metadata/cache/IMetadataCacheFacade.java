/*
 * Declares cached lookups that return protobuf messages. Single entities are fetched by id or by
 * name, batches come back as maps keyed by id, and children such as tiers, nodes and business
 * transactions come back as id sets. Lookups lead from an entity up to its account or application,
 * down to its children, or across to machines and agents.
 */
package com.appdynamics.metadata.cache;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read access to the cached metadata entities: accounts, applications, tiers, nodes, machines,
 * business transactions, diagnostic data, metrics, users and identities. Lookups of unknown ids
 * give null, or no map entry.
 */
public interface IMetadataCacheFacade {

    AccountProto.Account getAccountById(long accountId);

    AccountProto.Account getAccountByName(String accountName);

    AccountProto.Account getAccountForApplication(long applicationId);

    AccountProto.Account getAccountForNode(long nodeId);

    /**
     * The return is boxed, which leaves room for null when the entity is unknown.
     */
    Long getAccountIdByEntity(EntityType entityType, long entityId);

    Set<Long> getAllAccountIds();

    Set<Long> getAppIdsByAccount(long accountId);

    ApplicationProto.Application getApplicationById(long applicationId);

    /**
     * Finds the application by the type and id of an entity, rather than by the application's own
     * id.
     */
    ApplicationProto.Application getApplicationByEntity(EntityType type, long id);

    ApplicationProto.Application getApplicationByNameAndAccountId(String applicationName, long accountId);

    ApplicationProto.Application getApplicationForNode(long nodeId);

    ApplicationProto.Application getApplicationForTier(long tierId);

    Set<Long> getApplicationsForMachine(long machineId);

    Set<Long> getMobileApplicationsByAppId(long applicationId);

    TierProto.Tier getTierById(long tierId);

    TierProto.Tier getTierByName(long appId, String name);

    /**
     * Like getApplicationByEntity: the tier is found from an entity's type and id.
     */
    TierProto.Tier getTierByEntity(EntityType type, long id);

    Map<Long, TierProto.Tier> getTiersByIds(Set<Long> tierIds);

    Map<Long, TierProto.Tier> getTiersByAppId(long appId);

    /**
     * Batch form of getTierByEntity, returning a map for a set of entity ids of one type.
     */
    Map<Long, TierProto.Tier> getTiersByEntities(EntityType type, Set<Long> ids);

    Set<Long> getTierIdsByAppId(long appId);

    NodeProto.Node getNodeById(long nodeId);

    Map<Long, NodeProto.Node> getNodesByIds(Set<Long> nodeIds);

    Set<Long> getNodeIdsByAppId(long appId);

    Set<Long> getNodeIdsByTierId(long tierId);

    /**
     * One id set per requested tier, grouped under the tier id.
     */
    Map<Long, Set<Long>> getNodeIdsByTierIds(Set<Long> tierIds);

    AgentProto.Agent getAgentForNode(long nodeId);

    /**
     * Overload that takes the node message itself instead of its id.
     */
    AgentProto.Agent getAgentForNode(NodeProto.Node node);

    /** The agents of the given machines, by machine id; machines without an agent are left out. */
    Map<Long, AgentProto.Agent> getAgentsForMachines(Collection<MachineInstanceProto.MachineInstance> machineInstances);

    /** The user of the account with the name and security provider type, or null. */
    UserProto.User getUserByName(String userName, SecurityProviderType securityProviderType, String accountName);

    MachineInstanceProto.MachineInstance getMachineById(long machineId);

    Map<Long, MachineInstanceProto.MachineInstance> getMachinesById(Set<Long> machineIds);

    Map<Long, MachineInstanceProto.MachineInstance> getMachinesByNodeIds(Set<Long> nodeIds);

    BTProto.BT getBTById(long btId);

    Map<Long, BTProto.BT> getBtsByIds(Set<Long> btIds);

    Set<Long> getBtIdsForApp(long applicationId);

    AddProto.Add getAddById(long addId);

    Map<Long, AddProto.Add> getAddsByIds(Set<Long> addIds);

    MetricProto.Metric getMetricById(long metricId);

    /**
     * Batch lookup by list, returning a list, unlike the set-in, map-out batch lookups of the
     * other entity types.
     */
    List<MetricProto.Metric> getMetricsByIds(List<Long> metricIds);

    UserProto.User getUserById(long userId);

    IdentityProto.Identity getIdentityById(long identityId);

    /**
     * Looks up by a string id of the mapped entity rather than by the identity's numeric id.
     */
    IdentityProto.Identity getIdentityByMappedEntityId(String mappedEntityId);
}
