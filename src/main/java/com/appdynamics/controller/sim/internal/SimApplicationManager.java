/*
 * Finds, creates and caches the per-account sim application, and keeps its tiers, nodes and
 * machine mappings in step as machines are created, renamed, moved or deleted. The application id
 * of each account is cached in accountToSimAppId. On a miss, the metadata cache is searched by the
 * fixed application name, and the application is created only as a last resort. Creation runs
 * either inline under a per-account lock or as a background task that is queued at most once per
 * account at a time. Machine events update the metadata cache and the shared machine-to-node
 * mapper, so later lookups agree with the new layout.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundTaskManager;
import com.appdynamics.sim.controller.biz.background.SimBackgroundTaskType;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartContext;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartManager;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the sim application of each account (the application named {@link #SIM_APPLICATION_NAME}
 * that holds one tier per machine hierarchy and one node per machine), creating it on demand, and
 * caches the application id of each account.
 */
@Singleton
public class SimApplicationManager implements ISimApplicationManagerInternal {

    /**
     * This name identifies the sim application in lookups by name, in isSimApplication, and in the
     * SQL of the machine-to-node mapper. Changing it would orphan the applications that already
     * exist.
     */
    public static final String SIM_APPLICATION_NAME = "Server & Infrastructure Monitoring";
    static final String SIM_APPLICATION_DESCRIPTION = "Server and infrastructure monitoring data";
    /**
     * Separates the levels of a machine hierarchy in the name of its sim tier.
     */
    static final String TIER_HIERARCHY_SEPARATOR = "/";
    /**
     * This is the tier name used for machines whose hierarchy is null or empty.
     */
    static final String ROOT_TIER_NAME = "Root";

    private static final Logger log = LoggerFactory.getLogger(SimApplicationManager.class);

    private final IMetadataCache metadataCache;
    private final IApplicationManagerInternal applicationManager;
    private final IApplicationComponentManagerInternal applicationComponentManager;
    private final IComponentTypeManager componentTypeManager;
    private final IUserAccountManager userAccountManager;
    private final ISimBackgroundTaskManager backgroundTaskManager;
    private final ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper;
    private final SimMachineRestartManager restartManager;
    private final Provider<EntityManager> entityManagerProvider;

    /**
     * Maps an account id to its sim application id. It is filled lazily by getSimApplicationId,
     * isSimApplication and creation, and is cleared only by removeFromAccountToSimAppCache.
     */
    private final Map<Long, Long> accountToSimAppId = new ConcurrentHashMap<>();
    /**
     * Accounts whose sim application is being created in the background, so it is queued once.
     */
    private final Set<Long> accountsBeingCreated = ConcurrentHashMap.newKeySet();

    @Inject
    public SimApplicationManager(IMetadataCache metadataCache, IApplicationManagerInternal applicationManager,
                                 IApplicationComponentManagerInternal applicationComponentManager,
                                 IComponentTypeManager componentTypeManager, IUserAccountManager userAccountManager,
                                 ISimBackgroundTaskManager backgroundTaskManager,
                                 ISimMachineIdToNodeIdMapper simMachineIdToNodeIdMapper,
                                 SimMachineRestartManager restartManager,
                                 Provider<EntityManager> entityManagerProvider) {
        this.metadataCache = metadataCache;
        this.applicationManager = applicationManager;
        this.applicationComponentManager = applicationComponentManager;
        this.componentTypeManager = componentTypeManager;
        this.userAccountManager = userAccountManager;
        this.backgroundTaskManager = backgroundTaskManager;
        this.simMachineIdToNodeIdMapper = simMachineIdToNodeIdMapper;
        this.restartManager = restartManager;
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    public List<ApplicationComponentNode> getSimNodes() throws UnauthorizedAccessException, ServerException {
        // Calling this creates the sim application when it is missing, so even a read of nodes can
        // write.
        Application simApplication = getOrCreateSimApplication();
        ApplicationComponentNode[] nodes = applicationComponentManager.getNodesByApplicationId(simApplication.getId());
        // A null array from the component manager becomes an empty, mutable list, so callers can
        // add to the result.
        return nodes == null ? new ArrayList<ApplicationComponentNode>() : new ArrayList<>(Arrays.asList(nodes));
    }

    @Override
    public List<ApplicationComponent> getSimTiers() throws UnauthorizedAccessException, ServerException {
        Application simApplication = getOrCreateSimApplication();
        ApplicationComponent[] tiers = applicationComponentManager.getAllApplicationComponents(simApplication.getId());
        return tiers == null ? new ArrayList<ApplicationComponent>() : new ArrayList<>(Arrays.asList(tiers));
    }

    @Override
    public Application getOrCreateSimApplication() throws UnauthorizedAccessException, ServerException {
        return getOrCreateSimApplicationInternal();
    }

    @Override
    public boolean isSimApplication(long applicationId) {
        // A cached id answers at once. Otherwise the application is identified by its name alone,
        // and a hit is cached under the application's own account.
        if (accountToSimAppId.containsValue(applicationId)) {
            return true;
        }
        ApplicationProto.Application application = metadataCache.getApplicationById(applicationId);
        if (application == null || !SIM_APPLICATION_NAME.equals(application.getName())) {
            return false;
        }
        accountToSimAppId.put(application.getAccount(), applicationId);
        return true;
    }

    @Override
    public Optional<Application> getSimApplicationForAccount(long accountId) throws ServerException {
        Optional<Long> simApplicationId = getSimApplicationId(accountId);
        if (!simApplicationId.isPresent()) {
            return Optional.absent();
        }
        // The result is absent both when the account has no sim application and when the
        // application manager returns null for the cached id.
        return Optional.fromNullable(applicationManager.getApplicationInternal(simApplicationId.get()));
    }

    @Override
    public Set<Long> extractSimApplicationIds(Set<Long> applicationIds) {
        Set<Long> simApplicationIds = new HashSet<>();
        // Each id goes through isSimApplication, so checking a set also warms the account cache.
        // The result is a new set holding the subset of sim ids.
        for (Long applicationId : applicationIds) {
            if (isSimApplication(applicationId)) {
                simApplicationIds.add(applicationId);
            }
        }
        return simApplicationIds;
    }

    /**
     * Records the node of a new machine: its machine to node mapping and its tier.
     */
    @Override
    public void machineCreated(long accountId, long machineInstanceId, long tierId, Long nodeId) throws ServerException {
        Optional<Long> simApplicationId = getSimApplicationId(accountId);
        if (simApplicationId.isPresent()) {
            // The tier is registered only when the account's sim application is already known.
            // Nothing is created here.
            metadataCache.addTierIdToCache(simApplicationId.get(), tierId);
        }
        // A null node id means no node exists yet for the machine, so no mapping is recorded.
        if (nodeId != null) {
            simMachineIdToNodeIdMapper.updateSimMachineIdToNodeIdCache(accountId, machineInstanceId, nodeId);
            metadataCache.addNodeToMachine(nodeId, machineInstanceId);
        }
    }

    /**
     * Marks the sim node of the deleted machine historical and forgets its machine mapping.
     */
    @Override
    public void machineDeleted(long accountId, String oldMachineEntityName, List<String> parents) throws IllegalStateException, ServerException {
        Optional<Long> simApplicationId = getSimApplicationId(accountId);
        if (!simApplicationId.isPresent()) {
            // Deleting a machine of an account with no sim application is treated as a broken
            // state, not as a no-op.
            throw new IllegalStateException("No sim application for account " + accountId);
        }
        // The tier is found by the same name getTierName builds at creation. For parents ["dc1",
        // "rack4"] that is "dc1/rack4".
        Optional<TierProto.Tier> tier = getTierByApplicationIdAndName(simApplicationId.get(), getTierName(parents));
        if (!tier.isPresent()) {
            log.debug("No sim tier {} for deleted machine {} of account {}", parents, oldMachineEntityName, accountId);
            return;
        }
        for (NodeProto.Node node : getNodesForTier(tier.get().getId())) {
            // Only live nodes named after the machine are affected, so an earlier historical node
            // with the same name is left alone.
            if (oldMachineEntityName.equals(node.getName()) && !node.getHistorical()) {
                applicationComponentManager.updateNodeHistoricalState(node.getId(), true, false);
                if (node.hasMachine()) {
                    // Dropping the mapping makes the next lookup for this machine go to the
                    // database instead of returning the retired node.
                    simMachineIdToNodeIdMapper.invalidateSimMachineId(accountId, node.getMachine());
                }
            }
        }
    }

    /**
     * Records a renamed or moved machine: its node mapping, the tier it left, and a restart of its
     * agent when asked, so the agent registers again under its new name and tier.
     */
    @Override
    public void machineUpdated(long accountId, String oldMachineEntityName, String machineInstanceName, List<String> fullName,
                               List<String> parents, long machineInstanceId, long nodeIdAsLong, Long oldTierId,
                               boolean changeTier, boolean restartAgent) throws ServerException {
        // The mapping and the node's machine are updated before any tier change, so lookups during
        // the move already see the node under this machine.
        simMachineIdToNodeIdMapper.updateSimMachineIdToNodeIdCache(accountId, machineInstanceId, nodeIdAsLong);
        metadataCache.addNodeToMachine(nodeIdAsLong, machineInstanceId);
        if (changeTier) {
            if (oldTierId != null) {
                metadataCache.removeNodeFromTier(nodeIdAsLong, oldTierId);
            }
            // The new tier is resolved from the current user's account, so this must run in a
            // request whose account is the sim application's account.
            TierProto.Tier newTier = getOrCreateSimTier(parents);
            metadataCache.addTierIdToCache(newTier.getAppId(), newTier.getId());
        }
        if (restartAgent) {
            restartManager.addRestartRequest(machineInstanceId, SimMachineRestartContext.MACHINE_AGENT_RESET);
        }
        log.debug("Sim machine {} of account {} updated from {} to {} ({})", machineInstanceId, accountId,
                oldMachineEntityName, machineInstanceName, fullName);
    }

    @Override
    public void accountCreated(long accountId) throws ServerException {
        // The result is ignored. This only makes sure the application exists, or is queued for
        // background creation.
        isSimApplicationInCacheOrCreateInBackground(accountId);
    }

    @Override
    public Optional<Long> getSimApplicationId(long accountId) {
        Long simApplicationId = accountToSimAppId.get(accountId);
        if (simApplicationId != null) {
            return Optional.of(simApplicationId);
        }
        // The lookup by name is the fallback for accounts whose sim application was created before
        // this instance cached it.
        ApplicationProto.Application application = metadataCache.getApplicationByNameAndAccountId(SIM_APPLICATION_NAME, accountId);
        if (application == null) {
            return Optional.absent();
        }
        accountToSimAppId.put(accountId, application.getId());
        return Optional.of(application.getId());
    }

    /**
     * The sim application of the current account; created when it does not exist yet. Creation
     * is serialized per account so one application is created.
     */
    @Override
    public Application getOrCreateSimApplicationInternal() throws ServerException {
        long accountId = userAccountManager.getCurrentAccount().getId();
        Optional<Long> simApplicationId = getSimApplicationId(accountId);
        // The fast path does not take the lock. The lock is entered only when no id is cached or
        // found by name.
        if (simApplicationId.isPresent()) {
            return applicationManager.getApplicationInternal(simApplicationId.get());
        }
        // Inside the lock, the application manager is asked again by name, so a thread that waited
        // while another one created the application reuses it instead of creating a second one.
        synchronized (getAccountLock(accountId)) {
            Application simApplication;
            try {
                simApplication = applicationManager.getAppByNameForAccountInternal(SIM_APPLICATION_NAME, accountId);
            } catch (ObjectNotFoundException e) {
                simApplication = new Application();
                simApplication.setName(SIM_APPLICATION_NAME);
                simApplication.setDescription(SIM_APPLICATION_DESCRIPTION);
                simApplication = applicationManager.createApplicationInternal(simApplication);
            }
            // Caching the id here lets later calls take the fast path outside the lock.
            accountToSimAppId.put(accountId, simApplication.getId());
            log.info("Sim application {} of account {} is ready", simApplication.getId(), accountId);
            return simApplication;
        }
    }

    @Override
    public Optional<Long> getNodeIdForMachineWithHostId(String machineInstanceName) throws ServerException {
        long accountId = userAccountManager.getCurrentAccount().getId();
        Optional<Long> simApplicationId = getSimApplicationId(accountId);
        if (!simApplicationId.isPresent()) {
            return Optional.absent();
        }
        Long found = null;
        // The scan covers every node of the sim application, historical ones included. The
        // comparison is an exact match on the name.
        for (NodeProto.Node node : metadataCache.getNodesByIds(metadataCache.getNodeIdsByAppId(simApplicationId.get())).values()) {
            if (node != null && machineInstanceName.equals(node.getName())) {
                // a live node wins over historical ones
                if (found == null || !node.getHistorical()) {
                    found = node.getId();
                }
            }
        }
        return Optional.fromNullable(found);
    }

    @Override
    public Optional<Long> getMachineInstanceIdForAccountAndHost(long accountId, String machineInstanceName) {
        return metadataCache.getMachineIdByAccountAndMachineInternalName(accountId, machineInstanceName);
    }

    @Override
    public boolean isSimApplicationInCacheOrCreateInBackground(final long accountId) {
        if (getSimApplicationId(accountId).isPresent()) {
            return true;
        }
        // The add fails when a task for this account is already queued, so concurrent callers
        // submit at most one creation task.
        if (accountsBeingCreated.add(accountId)) {
            backgroundTaskManager.submit(Optional.of(accountId), SimBackgroundTaskType.CREATE_SIM_APPLICATION, new Callable<Long>() {
                @Override
                public Long call() throws Exception {
                    try {
                        return getOrCreateSimApplicationInternal().getId();
                    } finally {
                        // The account is released even when creation throws, so a later call can
                        // queue another attempt.
                        accountsBeingCreated.remove(accountId);
                    }
                }
            });
        }
        // The result is false even though a task may now be queued. Callers must treat the
        // application as not ready yet.
        return false;
    }

    @Override
    public void cacheOrCreateSimApplicationIfNeeded() throws UnauthorizedAccessException {
        long accountId = userAccountManager.getCurrentAccountDTO().getId();
        isSimApplicationInCacheOrCreateInBackground(accountId);
    }

    /**
     * The tier of the sim application of the current account for the given machine hierarchy;
     * created when missing.
     */
    @Override
    public TierProto.Tier getOrCreateSimTier(List<String> nameHierarchy) throws ServerException {
        Application simApplication = getOrCreateSimApplicationInternal();
        String tierName = getTierName(nameHierarchy);
        // The tier is looked up in the metadata cache by its joined name before any creation is
        // attempted.
        Optional<TierProto.Tier> tier = getTierByApplicationIdAndName(simApplication.getId(), tierName);
        if (tier.isPresent()) {
            return tier.get();
        }
        ApplicationComponent component = new ApplicationComponent();
        component.setName(tierName);
        component.setApplicationId(simApplication.getId());
        component.setComponentType(componentTypeManager.getAppServerType(AgentType.SIM_MACHINE_AGENT));
        // After the component is created, an equivalent TierProto is built and cached, so the next
        // lookup by name finds the tier without waiting for the cache to reload.
        component = applicationComponentManager.createApplicationComponentDupsOk(component, false);
        TierProto.Tier created = TierProto.Tier.newBuilder()
                .setId(component.getId())
                .setName(component.getName())
                .setAppId(simApplication.getId())
                .setAgentType(AgentType.SIM_MACHINE_AGENT.ordinal())
                .build();
        metadataCache.addTierToCache(simApplication.getId(), created);
        return created;
    }

    @Override
    public void removeFromAccountToSimAppCache(long accountId) {
        // After this, getSimApplicationId looks the application up by name again and re-caches it.
        accountToSimAppId.remove(accountId);
    }

    @Override
    public Optional<TierProto.Tier> getTierByApplicationIdAndName(long simApplicationId, String tierName) {
        return Optional.fromNullable(metadataCache.getTierByName(simApplicationId, tierName));
    }

    @Override
    public Collection<NodeProto.Node> getNodesForTier(long tierId) {
        List<NodeProto.Node> nodes = new ArrayList<>();
        for (NodeProto.Node node : metadataCache.getNodesByIds(metadataCache.getNodeIdsByTierId(tierId)).values()) {
            if (node != null) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * The machine a sim node stands for: the machine it runs on, or else the machine of its
     * account whose internal name is the node's name.
     */
    @Override
    public Optional<MachineInstanceEntity> getMachineInstanceByNodeId(long simNodeId) {
        NodeProto.Node node = metadataCache.getNodeById(simNodeId);
        if (node == null) {
            return Optional.absent();
        }
        // A non-positive machine id is treated as no machine, and the fallback is the machine of
        // the account whose internal name equals the node's name.
        Optional<Long> machineId = node.hasMachine() && node.getMachine() > 0
                ? Optional.of(node.getMachine())
                : metadataCache.getMachineIdByAccountAndMachineInternalName(node.getAccount(), node.getName());
        if (!machineId.isPresent()) {
            return Optional.absent();
        }
        // The entity is read through a fresh EntityManager from the provider. A missing row gives
        // an absent result.
        return Optional.fromNullable(entityManagerProvider.get().find(MachineInstanceEntity.class, machineId.get()));
    }

    /**
     * This builds the tier name from a machine hierarchy. For example, ["us-east", null, "rack1"]
     * gives "us-east/rack1", with nulls skipped, and a null or empty list gives "Root".
     */
    static String getTierName(List<String> nameHierarchy) {
        if (nameHierarchy == null || nameHierarchy.isEmpty()) {
            return ROOT_TIER_NAME;
        }
        return Joiner.on(TIER_HIERARCHY_SEPARATOR).skipNulls().join(nameHierarchy);
    }

    /**
     * Holds one monitor object per account, for serializing creation of its sim application.
     * Entries are never removed.
     */
    private final Map<Long, Object> accountLocks = new ConcurrentHashMap<>();

    private Object getAccountLock(long accountId) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so all threads of one account
        // synchronize on the same object.
        return accountLocks.computeIfAbsent(accountId, k -> new Object());
    }
}
