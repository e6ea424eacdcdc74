package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.Container;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Metadata cache over store-backed caches: entities keyed by id, plus index caches from an
 * account, app, machine, host id or internal name to ids. Writers must keep each entity cache and
 * its indexes in step.
 */
public abstract class BaseMetadataCache implements IMetadataCache, CacheAdmin, Preloader {
    private static final ThreadLocal<Boolean> ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL = new ThreadLocal<>();
    @VisibleForTesting StoreBackedCache<Long, MachineInstanceProto.MachineInstance> machinesCache;
    @VisibleForTesting StoreBackedCollectionsCache<Long, Long> accountIdVsMachineInstanceIdsCache;
    @VisibleForTesting StoreBackedCache<Long, SimMachineProto.SimMachine> simMachinesCache;
    @VisibleForTesting StoreBackedCollectionsCache<Long, Long> accountIdVsAppIdsCache;
    @VisibleForTesting StoreBackedCollectionsCache<Long, Long> machineIdVsNodeIds;
    @VisibleForTesting StoreBackedCollectionsCache<Long, Long> accountIdVsSimMachineIdsCache;
    @VisibleForTesting StoreBackedCache<AccountIdAndSimMachineHostId, Long> accountIdAndSimMachineHostIdVsSimMachineId;
    @VisibleForTesting StoreBackedCache<AccountMachineInternalNameKey, Long> accountIdVsMachineInternalNameVsMachineIdCache;
    private static final Logger logger = RepetitiveMessageLogManager.getLogger(BaseMetadataCache.class.getName(),
            10, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.METADATA_CACHE});

    @Override
    public void addSimMachines(Set<SimMachineProto.SimMachine> simMachines) {
        if (simMachines == null || simMachines.isEmpty()) {
            return;
        }

        // The id set is built only for the debug log, so it costs nothing when debug is off.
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

        // The flag is read once per batch, so a change to it during the loop does not apply until
        // the next call.
        boolean metadataCacheAccountVerificationEnabled = ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled();
        for (SimMachineProto.SimMachine simMachine : simMachines) {
            long simMachineId = simMachine.getId();
            long accountId = simMachine.getAccountId();
            String hostId = simMachine.getHostId();
            if (metadataCacheAccountVerificationEnabled) {
                verifyEntityAccountId(EntityType.SIM_MACHINE, simMachineId, accountId);
            }
            AccountIdAndSimMachineHostId accountIdAndSimMachineHostId = new AccountIdAndSimMachineHostId(accountId, hostId);
            // Within one batch the first sim machine seen for an account and host id wins, and
            // later ones are skipped. The order depends on the iteration order of the given set.
            // Only this batch is checked here, not entries already in the cache.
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

        // Single sim machine adds are not logged here, only batches of more than one.
        if (simMachineIdToProto.size() > 1) {
            logger.info(Markers.METADATA_CACHE, "ID000029 adding {} sim machines", simMachineIdToProto.size());
        }

        // Skipped duplicates never reach any of the three caches, so the id cache, host index and
        // account index hold the same ids.
        simMachinesCache.putAll(simMachineIdToProto);
        accountIdAndSimMachineHostIdVsSimMachineId.putAll(accountIdAndSimHostIdToSimMachineId);
        // This adds ids to each account's existing set rather than replacing the set.
        accountIdVsSimMachineIdsCache.addAll(accountIdToSimMachineIds);
    }

    @Override
    public MachineInstanceProto.MachineInstance getMachineById(long machineId) {
        MachineInstanceProto.MachineInstance machine = machinesCache.get(machineId);
        // Verification runs only on a hit. A miss is logged and returns null.
        if (machine == null) {
            logger.info(Markers.METADATA_CACHE, "ID000019 Machine {} not found", machineId);
        } else {
            verifyEntityAccountId(EntityType.MACHINE_INSTANCE, machine.getId(), machine.getAccount());
        }
        return machine;
    }

    @Override
    public Map<Long, MachineInstanceProto.MachineInstance> getMachinesById(Set<Long> machineIds) {
        // Ids not in the cache are dropped from the result rather than mapped to null.
        Map<Long, MachineInstanceProto.MachineInstance> machineIdToProto = machinesCache.getAll(machineIds);
        return removeNullValues(machineIdToProto);
    }

    public Map<Long, MachineInstanceProto.MachineInstance> getNodeIdsToMachineInstancesByAccountIdAndAppTierNodeIds(
            long accountId, Set<Long> appIds, Set<Long> tierIds,
            Set<Long> nodeIds) {
        Set<Long> appIdsForAccount = getAppIdsByAccount(accountId);
        Set<Long> appIdsToCheckTiersFor;
        // An empty filter set means every id owned by the level above. A non-empty set is cut down
        // to those owned ids, and the rest are logged. For example, with account apps {1,2} and
        // requested {2,3}, tiers are read for {2} and 3 is reported.
        if (appIds.isEmpty()) {
            appIdsToCheckTiersFor = appIdsForAccount;
        } else {
            appIdsToCheckTiersFor = appIds;
            Set<Long> appIdsUnauthorized = Sets.difference(appIds, appIdsForAccount);
            if (!appIdsUnauthorized.isEmpty()) {
                // Sets.difference is a live view, so it is copied into a new set before removeAll.
                // The caller's set is used as is when nothing is unauthorized.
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
        // The result is keyed by node id, not machine id.
        return getMachinesByNodeIds(nodeIdsToGetMachineInstancesFor);
    }

    public Set<MachineInstanceProto.MachineInstance> getMachinesByTierId(long tier) {
        Set<Long> nodes = getNodeIdsByTierId(tier);
        // Nodes that share a machine collapse into one entry here.
        return new HashSet<>(getMachinesByNodeIds(nodes).values());
    }

    @Override
    public Map<Long, MachineInstanceProto.MachineInstance> getMachinesByNodeIds(Set<Long> nodeIds) {
        Map<Long, MachineInstanceProto.MachineInstance> machineInstancesForNodes = new HashMap<>();
        for (NodeProto.Node node : getNodesByIds(nodeIds).values()) {
            // Nodes with no machine, or whose machine is missing from the cache, are left out of
            // the result.
            if (node.hasMachine()) {
                MachineInstanceProto.MachineInstance machine = getMachineById(node.getMachine());
                if (machine != null) {
                    machineInstancesForNodes.put(node.getId(), machine);
                }
            }
        }
        return machineInstancesForNodes;
    }

    @Override
    public void removeMachine(long accountId, long machineId, String internalName) {
        // This call is made only for its account check and its not-found log. The result is
        // discarded.
        if (ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            getMachineById(machineId);
        }
        logger.info(Markers.METADATA_CACHE, "ID000029 Removing machine {}", machineId);
        // The account's app ids are copied before any entries are dropped. The loop below clears
        // the infra metric config of the machine under each of those apps.
        Set<Long> apps = new HashSet<>(getAppIdsByAccount(accountId));
        machinesCache.invalidate(machineId);
        machineIdVsNodeIds.invalidate(machineId);
        AccountMachineInternalNameKey key = new AccountMachineInternalNameKey(accountId, internalName);
        accountIdVsMachineInternalNameVsMachineIdCache.invalidate(key);
        // Only this machine id is removed from the account's set. The rest of the set stays.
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

    @Override
    public Set<Long> getSimMachineIdsForAccount(long accountId) {
        // A miss returns a new mutable set, while getMachineIdsForAccount returns an immutable
        // empty set on a miss.
        Set<Long> simMachineIdsForAccount = accountIdVsSimMachineIdsCache.get(accountId);
        if (simMachineIdsForAccount == null) {
            return new HashSet<>();
        }
        return simMachineIdsForAccount;
    }

    @Override
    public Map<Long, SimMachineProto.SimMachine> getSimMachinesById(Set<Long> simMachineIds) {
        // Null or empty input returns a new empty map without touching the cache.
        if (simMachineIds == null || simMachineIds.isEmpty()) {
            return new HashMap<>();
        }
        Map<Long, SimMachineProto.SimMachine> simMachineIdToProto = simMachinesCache.getAll(simMachineIds);
        return removeNullValues(simMachineIdToProto);
    }

    @Override
    public Optional<Long> getSimMachineIdByAccountAndHostId(long accountId, String hostId) {
        // A null host id returns absent without a lookup.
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
        // Host ids with no sim machine add nothing, so the result can be smaller than hostIds.
        return getAccountAndHostIdtoSimMachineIdByAccountAndHostIds(accountId, hostIds).values();
    }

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
        // Keys missing from the cache come back with null values and are dropped here.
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

    @Override
    public void addAccounts(Collection<AccountEntity> entities) {
        if (!entities.isEmpty()) {
            logger.info("ID000044 adding accounts: {}", AEntity.getIdSet(entities));
            for (AccountEntity accountEntity : entities) {
                // Each account is stored and then its cached app ids and configuration are
                // dropped, so they are read again on the next access.
                _putAccountInCache(accountEntity.toProto());
                accountIdVsAppIdsCache.invalidate(accountEntity.getId());
                accountConfigurationsCache.invalidate(accountEntity.getId());
            }
        }
        // invalidate the cached set of all account ids
        allAccountIdsCache.invalidate(1L);
    }

    private StoreBackedCache<Long, AccountConfigurationProto.AccountConfiguration> accountConfigurationsCache;

    private StoreBackedCache<Long, UserProto.User> userCache;

    private StoreBackedCollectionsCache<Long, Long> allAccountIdsCache;

    private StoreBackedCollectionsCache<Long, Long> applicationIdVsMobileAppIdsCache;

    private StoreBackedCache<Long, Long> mobileAppIdVsApplicationIdCache;

    private StoreBackedCollectionsCache<Long, Long> appIdVsBtIdsCache;

    private final Container container;

    @Override
    public void addMobileApplicationToApp(long applicationId, long mobileApplicationId) {
        // Both directions of the mobile app link are written together.
        // removeMobileApplicationFromApp drops both of them.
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

    @Override
    public List<Long> filterNodesByTierNameAndHistorical(List<Long> nodeIds, String filterTierName) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return Collections.emptyList();
        }

        // A null tier name returns the list as given, with historical and unknown nodes still in
        // it.
        if (filterTierName == null) {
            return nodeIds;
        }

        // Otherwise a node is kept only if it exists, is not historical, has a known tier, and the
        // tier name contains the filter ignoring case. For example, "web" matches "Frontend-Web".
        // An empty filter matches every such node.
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

    protected void verifyEntityAccountId(final EntityType entityType, final long entityId, final long entityAccountId) {
        if (!ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            return;
        }
        // A nested call on the same thread returns here at once. Such a call returns before the
        // try, so only the outermost call clears the flag in the finally.
        if (ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL.get() != null) {
            return;
        }
        try {
            ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL.set(Boolean.TRUE);
            RequestContext requestContext = container.getRequestContextNullable();
            // Without a request context there is no current account to compare against, so the
            // check is skipped and only logged at debug.
            if (requestContext == null) {
                logger.debug("ID000044 Unable to retrieve current account id", new Exception("Stacktrace"));
                return;
            }
            long currentAccountId = requestContext.getAccountId();
            // A mismatch is only logged, at debug level with a stack trace. The entity is still
            // returned and nothing is thrown.
            if (currentAccountId != entityAccountId && logger.isDebugEnabled()) {
                logger.debug("ID000044 currentAccountId " + currentAccountId + " doesn't match related entity account id "
                        + entityAccountId + " (" + entityType + ", " + entityId + ")", new Exception("Stacktrace"));
            }
        } finally {
            ENTITY_ACCOUNT_VERIFICATION_REENTRANT_STATUS_TL.set(null);
        }
    }

    @Override
    public AccountProto.Account getAccountForApplication(long applicationId) {
        // Returns null when the application has no account id or that account is not cached.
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
        // The account check runs only when the user is found. It can only log and never hides the
        // user.
        if (resultUser != null) {
            verifyEntityAccountId(EntityType.USER, userId, resultUser.getAccountId());
        }
        return resultUser;
    }
}
