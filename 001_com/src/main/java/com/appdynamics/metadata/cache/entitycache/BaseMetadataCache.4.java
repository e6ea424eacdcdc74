package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * This class contains all the caching logic of the Metadata Cache.
 */
public abstract class BaseMetadataCache implements IMetadataCache, CacheAdmin, Preloader {
    /**
     * Every message from this logger carries the METADATA_CACHE marker.
     */
    private static final Logger logger = RepetitiveMessageLogManager.getLogger(BaseMetadataCache.class.getName(), 10, TimeUnit.MINUTES.toMillis(1L), new Marker[]{Markers.METADATA_CACHE});

    @VisibleForTesting
    StoreBackedCache<Long, MachineInstanceProto.MachineInstance> machinesCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsMachineInstanceIdsCache; //Maps Account ID to Machine Instance IDs

    private StoreBackedCache<Long, ApplicationProto.Application> applicationsCache;
    private StoreBackedCache<Long, TierProto.Tier> tierCache;
    private StoreBackedCache<Long, AccountProto.Account> accountsCache;

    @VisibleForTesting
    StoreBackedCache<Long, NodeProto.Node> nodesCache;  //Package-visible for the tests
    private StoreBackedCache<Long, AgentProto.Agent> agentsCache;

    private StoreBackedCache<Long, BTProto.BT> btCache;

    @VisibleForTesting
    StoreBackedCache<AccountMachineInternalNameKey, Long> accountIdVsMachineInternalNameVsMachineIdCache; // Maps Account ID and Machine Instance Name to Machine Instance ID
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> machineIdVsNodeIds;   //Maps Machine Instance ID to Node IDs
    /**
     * Maps tier id to node ids. addNodes and removeNodes invalidate entries for the tiers they
     * touch instead of editing them.
     */
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> tierIdVsNodeIdCache;
    /**
     * Maps account id to application ids. addApplications invalidates it for every account it
     * touches.
     */
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsAppIdsCache;
    /**
     * Maps application id plus node name to node id. Written only when AppIdNodeNameKey.fromNode
     * returns a non-null key.
     */
    @VisibleForTesting
    StoreBackedCache<AppIdNodeNameKey, Long> appIdAndNodeNameVsNodeIdCache;

    @Override
    public Map<Long, TierProto.Tier> getTiersByAppId(long appId) {
        // Tier ids with no cached tier drop out of the returned map.
        Set<Long> tierIds = getTierIdsByAppId(appId);
        Map<Long, TierProto.Tier> ret = getTiersByTierId(tierIds);
        return removeNullValues(ret);
    }

    @Override
    public TierProto.Tier getTierByName(long appId, String name) {
        Map<Long, TierProto.Tier> tiers = getTiersByAppId(appId);
        for (TierProto.Tier tier : tiers.values()) {
            // The first tier whose name matches exactly (case-sensitive) is returned. With no
            // match the result is null.
            if (tier.getName().equals(name)) {
                return tier;
            }
        }
        return null;
    }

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
                // Unregistered nodes and nodes without a tier resolve to no tier, so the method
                // returns null.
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
                // This single-entity lookup throws UnsupportedOperationException for an
                // unsupported type, while getTiersByEntities throws IllegalArgumentException.
                throw new UnsupportedOperationException("EntityType " + type + " is not supported.");
        }
        return tier;
    }

    @Override
    public Map<Long, TierProto.Tier> getTiersByEntities(EntityType type, Set<Long> ids) {
        Map<Long, TierProto.Tier> tiersByOrigIds;

        switch (type) {
            case APPLICATION:
            case MOBILE_APPLICATION: // mobile app metadata are not supported by the cache
            case APPLICATION_DIAGNOSTIC_DATA: // app diagnostic session are not supported by the cache
                // Types the cache does not hold return an empty map, never null.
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
                // transformValues gives a lazy view, so each lookup runs when the map is read. A
                // node whose tier id is not in tiersById maps to null here. That covers a node
                // that was filtered out above, has no tier, or whose tier is not cached.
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
        // Ids whose tier could not be resolved carry null values at this point, so every branch
        // above relies on this step to keep such ids out of the result.
        return removeNullValues(tiersByOrigIds);
    }

    @Override
    public ApplicationProto.Application getApplicationByEntity(EntityType type, long id) {
        // -1 stays in place when no application id can be derived for the entity.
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
        // -1 marks "no application resolved". APPLICATION_DIAGNOSTIC_DATA, a node that is
        // unregistered or tierless, and an unknown BT all end up returning null. Types rejected by
        // getTierByEntity throw instead.
        return appId != -1 ? getApplicationById(appId) : null;
    }

    private Map<Long, TierProto.Tier> getTiersByTierId(Set<Long> tierIds) {
        return tierCache.getAll(tierIds);
    }

    @Override
    public void addNodeToMachine(long machineId, long nodeId) {
        Set<Long> nodes = machineIdVsNodeIds.getIfPresent(machineId);
        if (nodes.contains(nodeId)) { // This is a cheaper check than making a write call
            return;
        }

        // Only the new id is sent, and it is added to the machine's existing node set.
        machineIdVsNodeIds.add(machineId, Collections.singleton(nodeId));
        if (logger.isDebugEnabled()) {
            logger.debug("ID000019  machine {}  to node {}", machineId, nodeId);
        }
    }

    @Override
    public Set<Long> getApplicationsForMachine(long machineId) {
        // Only registered nodes count. A machine whose nodes are all unregistered yields an empty
        // set.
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

            // A node id can still be mapped to the machine after the node has left the node cache.
            // Such ids are skipped rather than treated as errors.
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
        // Machines with no node mapping are absent from the returned map rather than mapped to an
        // empty set.
        Map<Long, Set<Long>> machineIdToMachinesNodeIds = machineIdVsNodeIds.getAll(machineIds);
        return removeNullValues(machineIdToMachinesNodeIds);
    }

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

        // Every requested machine id gets an entry, empty when it has no nodes or none resolve.
        // Unlike getApplicationsForMachine, unregistered nodes still contribute their application
        // here.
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
                // Nodes missing from the cache or without an application are skipped. A machine
                // with nodes {5, 6}, where only 5 is cached with app 2, yields {app 2}.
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

    @Override
    public Map<Long, SimMachineProto.SimMachine> getSimMachineForMachines(long accountId, Collection<MachineInstanceProto.MachineInstance> machineInstanceProtos) {
        Set<String> simMachineHostIds = new HashSet<>();
        for (MachineInstanceProto.MachineInstance machineInstance : machineInstanceProtos) {
            if (machineInstance.hasInternalName()) {
                simMachineHostIds.add(machineInstance.getInternalName());
            }
        }
        // Lookup is scoped to the given account, so the same host id under another account never
        // matches.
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
                    // Results are keyed by machine instance id. Machines with no matching sim
                    // machine, or whose sim machine is not cached, are left out.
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

    @Override
    public void addSimMachine(SimMachineProto.SimMachine simMachine) {
        // A null sim machine is ignored instead of being passed on as a one-element set.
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
            AccountProto.Account accountProto = accountsCache.getIfPresent(account.getId());
            // An account already in the cache is left as it is, so adding applications never
            // refreshes account data. It only seeds accounts that are absent.
            if (accountProto == null) {
                accountProto = account.toProto();
                _putAccountInCache(accountProto);
            }
        }
        // The account-to-apps sets are invalidated instead of updated. The next read for any
        // touched account must rebuild its set from the store.
        accountIdVsAppIdsCache.invalidate(toBeInvalidatedAccountId);
        // Batches of more than one are logged at info. Single additions through
        // addApplication-style wrappers stay quiet.
        if (protos.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000035 adding {} applications", protos.size());
        }
        applicationsCache.putAll(protos);
    }

    @Override
    public void addNodes(Collection<ApplicationComponentNodeEntity> nodeEntities) {
        // A null or empty collection is a no-op, so the info and debug logging below runs only for
        // real work.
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

            // The node's agent goes into the agent cache before the node itself.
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
            // Unmanaged nodes are not linked to any machine. getRegisteredNodesForMachine and the
            // machine lookups will never report them.
            if (!node.isUnmanaged()) {
                addNodeToMachine(node.getMachine().getId(), node.getId());
            } else {
                logger.debug(Markers.METADATA_CACHE, "Unmanaged node id: {}", node.getId());
            }
        }
        // Each tier that gained a node has its tier-to-nodes set invalidated once, after the whole
        // batch. For example, ten nodes on two tiers cause two invalidations.
        tierIdVsNodeIdCache.invalidate(tiersToBeInvalidate);
        if (nodeEntities.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000028 added {} nodes", nodeEntities.size());
        }
    }

    @Override
    public void addAgent(AgentEntity agent) {
        if (agent == null) {
            return;
        }
        agentsCache.put(agent.getId(), agent.toProto());
    }

    @Override
    public void removeNodes(Set<ApplicationComponentNodeEntity> nodes) {
        // An empty set returns without touching any cache.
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
            // Machine, agent and tier links are read from the entity's own proto, not from the
            // cached node. Relations are cleared according to what the entity holds now.
            NodeProto.Node node = nodeEntity.toProto();

            // Unlike the add paths, removal verifies the account on every call, whatever the
            // account-verification flag says.
            verifyEntityAccountId(EntityType.APPLICATION_COMPONENT_NODE, node.getId(), node.getAccount());

            if (node.hasMachine()) {
                long machineId = node.getMachine();
                // Node ids are grouped per machine, so each machine's relation set is cleared once
                // with all of its removed nodes.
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

        // Tier-to-nodes sets are invalidated before the nodes themselves are cleared from the
        // cache.
        tierIdVsNodeIdCache.invalidate(tiersToBeInvalidate);

        if (!nodesToInvalidate.isEmpty()) {
            logger.info(Markers.METADATA_CACHE, "ID000028 Removing {} nodes, {} agents", nodesToInvalidate.size(), agentsToInvalidate.size());

            _clearNodesFromCache(nodesToInvalidate, agentsToInvalidate);
            _clearMachineToNodesRelationsFromCache(machineToNodesToInvalidate);
        }
    }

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
            // The verification flag is read once per batch, so a flag change during the loop does
            // not apply to the rest of it.
            if (metadataCacheAccountVerificationEnabled) {
                verifyEntityAccountId(EntityType.MACHINE_INSTANCE, machine.getId(), accountId);
            }

            // Machine ids are grouped per account so the account-to-machines cache receives one
            // addition per account.
            Set<Long> machineInstanceIdsForAccount = accountIdToMachineInstanceIds.get(accountId);
            if (machineInstanceIdsForAccount != null) {
                machineInstanceIdsForAccount.add(machineInstanceId);
            } else {
                machineInstanceIdsForAccount = new HashSet<>();
                machineInstanceIdsForAccount.add(machineInstanceId);
                accountIdToMachineInstanceIds.put(accountId, machineInstanceIdsForAccount);
            }

            MachineInstanceProto.MachineInstance proto = machine.toProto();
            // If the batch holds the same machine id twice, the later entry wins.
            map.put(proto.getId(), proto);
            AccountMachineInternalNameKey accountMachineInternalNameKey = new AccountMachineInternalNameKey(accountId, machine.getInternalName());
            accountAndMachineNameToMachineId.put(accountMachineInternalNameKey, machine.getId());
        }

        // As with applications and nodes, only multi-entity batches are logged at info.
        if (map.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000029 adding {} machines", map.size());
        }

        // Three caches are written one after another: machines, then the account-and-internal-name
        // index, then the account-to-machines sets. A reader between these writes can see a
        // machine before its indexes.
        machinesCache.putAll(map);
        accountIdVsMachineInternalNameVsMachineIdCache.putAll(accountAndMachineNameToMachineId);
        // addAll merges into each account's existing set, so machines added earlier for the same
        // account stay listed.
        accountIdVsMachineInstanceIdsCache.addAll(accountIdToMachineInstanceIds);
    }

}
