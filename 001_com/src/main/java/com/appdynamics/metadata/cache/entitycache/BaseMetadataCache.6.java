package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.cache.entitycache.loaders.IdentityValueLoader;
import com.appdynamics.metadata.cache.entitycache.loaders.UserValueLoader;
import com.appdynamics.metadata.protobuf.generated.AccountConfigurationProto;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.metric.query.MetricMetadataService;
import com.appdynamics.platform.services.cache.CacheDebugSupport;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCollectionsCache;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Base for the metadata caches, which are store-backed maps keyed by entity id, with reverse
 * indexes (name to id, application to child ids). The remove methods must drop the index entries
 * along with the entity entry. Otherwise a lookup by name or by parent can resolve to a removed
 * entity.
 */
public abstract class BaseMetadataCache implements IMetadataCache, CacheAdmin, Preloader {

    private static final Logger logger = RepetitiveMessageLogManager.getLogger(BaseMetadataCache.class.getName(), 10, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.METADATA_CACHE});

    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsMachineInstanceIdsCache;
    private StoreBackedCache<Long, ApplicationProto.Application> applicationsCache;

    private StoreBackedCache<Long, TierProto.Tier> tierCache;
    private StoreBackedCache<Long, AccountProto.Account> accountsCache;
    private StoreBackedCache<String, Long> accountsCacheByName;
    private StoreBackedCache<Long, AccountConfigurationProto.AccountConfiguration> accountConfigurationsCache;
    @VisibleForTesting
    StoreBackedCache<Long, NodeProto.Node> nodesCache;
    private StoreBackedCache<Long, AgentProto.Agent> agentsCache;

    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameVsMetricIdCache;

    private StoreBackedCache<ApplicationIdMetricNameKey, Long> applicationIdVsMetricNameWithColonVsMetricIdCache;


    private StoreBackedCache<Long, UserProto.User> userCache;
    private StoreBackedCache<String, Long> userNameCache;
    private StoreBackedCache<Long, IdentityProto.Identity> identityCache;
    private StoreBackedCache<String, Long> identityMappedEntityCache;
    @VisibleForTesting
    StoreBackedCollectionsCache<Long, Long> accountIdVsAppIdsCache;

    private StoreBackedCollectionsCache<Long, Long> allAccountIdsCache;

    private StoreBackedCollectionsCache<Long, Long> applicationIdVsMobileAppIdsCache;
    private StoreBackedCollectionsCache<Long, Long> appIdVsBtIdsCache;

    @VisibleForTesting()
    StoreBackedCollectionsCache<Long, Long> accountIdVsSimMachineIdsCache;

    @VisibleForTesting
    StoreBackedCache<AppIdNodeNameKey, Long> appIdAndNodeNameVsNodeIdCache;

    private final IdentityValueLoader identityValueLoader;
    private List<CacheDebugSupport> allCaches = new ArrayList<>();
    private final MetricMetadataService metricMetadataService;

    @Override
    public IdentityProto.Identity getIdentityById(long identityId) {
        // getIfPresent comes first so that the mapped-entity index is written only when the
        // identity was not already cached.
        IdentityProto.Identity identity = identityCache.getIfPresent(identityId);
        if (identity == null) {
            // On a load, the mapped-entity id is indexed too, so a later
            // getIdentityByMappedEntityId hit skips the database call.
            identity = identityCache.get(identityId);
            if (identity != null) {
                String mappedEntityId = identity.getMappedEntityId();
                identityMappedEntityCache.put(mappedEntityId, identity.getId());
            }
        }
        return identity;
    }

    @Override
    public IdentityProto.Identity getIdentityByMappedEntityId(String mappedEntityId) {
        Long identityId = identityMappedEntityCache.getIfPresent(mappedEntityId);
        if (identityId != null) {
            // An index hit goes through getIdentityById, which reloads the identity if only the
            // index entry is still cached.
            return getIdentityById(identityId);
        }
        // On an index miss the loader is called directly. Both caches are filled from its result,
        // and nothing is cached when it returns null.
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

    @Override
    public Exception getAnyVerificationException() {
        for (CacheDebugSupport cache : allCaches) {
            // Returns the first failure found in allCaches order. A cache marked failed but
            // holding no exception is skipped. The result is null when no cache has one.
            if (cache.isVerificationFailed()) {
                Exception failure = cache.getAnyVerificationFailure();
                if (failure != null) {
                    return failure;
                }
            }
        }
        return null;
    }

    @Override
    public UserProto.User getUserByName(String userName, SecurityProviderType userSecurityProviderType, String accountName) {
        // This key must be built the same way as in removeUser. Otherwise the name index keeps
        // stale entries.
        String key = UserValueLoader.buildUserKey(userName, userSecurityProviderType, accountName);
        Long userId = userNameCache.get(key);
        if (userId != null) {
            return getUserById(userId);
        }
        return null;
    }

    @Override
    public void removeUser(long userId) {
        // getIfPresent does not load the user. The name-index entry is dropped only when the user
        // is currently cached, while userCache is invalidated either way.
        UserProto.User user = userCache.getIfPresent(userId);
        if (user != null) {
            verifyEntityAccountId(EntityType.USER, userId, user.getAccountId());
            userNameCache.invalidate(UserValueLoader.buildUserKey(user.getName(), SecurityProviderType.valueOf(user.getSecurityProviderType()), user.getAccountName()));
        }
        userCache.invalidate(userId);
    }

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

    @Override
    public AccountProto.Account getAccountByName(String accountName) {
        // Names are lowercased here and in removeAccount, so lookups ignore case. A null
        // accountName throws before any lookup.
        Long id = accountsCacheByName.get(accountName.toLowerCase());
        if (id == null) {
            return null;
        }
        AccountProto.Account account = getAccountById(id);
        if (account == null) {
            // This warning follows the one in getAccountById, which happens when the name index
            // points at an id whose account is missing.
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

    public Map<Long, ApplicationProto.Application> getApplicationsByIds(Set<Long> applicationIds) {
        // Ids with no cached or stored application are dropped, not mapped to null.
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

    @Override
    public Map<Long, AgentProto.Agent> getAgentsForMachines(Collection<MachineInstanceProto.MachineInstance> machineInstanceProtos) {
        // The set removes duplicate agent ids, so machines sharing an agent cost one entry in the
        // single batch lookup.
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
        // Machines with no agent id, or whose agent was not found, are left out of the result.
        // Machine ids must be unique in the input, because ImmutableMap.Builder.build throws on a
        // duplicate key.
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

    @Override
    public void invalidateAgentByNodeId(Set<Long> nodeIds) {
        Set<Long> agentIds = new HashSet<>();
        for (Long nodeId : nodeIds) {
            // Nodes that are missing or have no agent are skipped. An empty set ends in
            // invalidateAll of an empty set.
            AgentProto.Agent agent = getAgentForNode(nodeId.longValue());
            if (agent != null) {
                agentIds.add(agent.getId());
            }
        }
        agentsCache.invalidateAll(agentIds);
    }

    @Override
    public AgentProto.Agent getAgentForNode(NodeProto.Node node) {
        AgentProto.Agent ret = null;
        if (node != null && node.hasAgent()) {
            long agentId = node.getAgent();
            ret = agentsCache.get(agentId);
        }

        // A null node returns null without logging. Only a present node with no resolvable agent
        // is logged.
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
        // Only a fully empty result is logged. Partial misses are silently removed by
        // removeNullValues.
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
        // Duplicate names collapse into one key. The returned map holds only the names that
        // resolved, and absent means none did.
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

    @Override
    public Map<Long, TierProto.Tier> getTiersByIds(Set<Long> tierIds) {
        Map<Long, TierProto.Tier> idVsTier = tierCache.getAll(tierIds);
        if (idVsTier == null || idVsTier.isEmpty()) {
            logger.debug("ID000018 Tiers {} not found", tierIds);
        }
        return idVsTier;
    }

    @Override
    public TierProto.Tier getTierById(long tierId) {
        TierProto.Tier tier = tierCache.get(tierId);
        // Tier verification runs only when the flag is on. It uses the account of the tier's
        // application. If that application cannot be found, the check is skipped.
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

    @Override
    public void removeApplications(@NotNull Collection<ApplicationEntity> applications) {
        // The flag-gated verification pass runs over all applications before any of them is
        // invalidated. Note that getApplicationById also verifies the application account.
        if (ControllerFlags.getInstance().isMetadataCacheAccountVerificationEnabled()) {
            for (ApplicationEntity application : applications) {
                ApplicationProto.Application applicationById = getApplicationById(application.getId());
                if (applicationById != null) {
                    verifyEntityAccountId(EntityType.APPLICATION, application.getId(), applicationById.getAccount());
                }
            }
        }
        // Account ids are collected into a set so that the application lists of accounts shared by
        // several removed applications are invalidated in one call after the loop.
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

    @Override
    public AccountProto.Account getAccountForNode(long nodeId) {
        AccountProto.Account ret = null;
        NodeProto.Node node = getNodeById(nodeId);
        // An unregistered node returns null even though it is cached.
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

    @Override
    public void removeAccount(long id) {
        logger.info(Markers.METADATA_CACHE, "ID000030 Removing account {}", id);
        // An account is its own owner, so its id is passed as both the entity id and the account
        // id.
        verifyEntityAccountId(EntityType.ACCOUNT, id, id);
        AccountProto.Account account = accountsCache.getIfPresent(id);
        if (account != null) {
            accountsCache.invalidate(id);
            // The name key is lowercased to match getAccountByName.
            accountsCacheByName.invalidate(account.getName().toLowerCase());
            accountIdVsAppIdsCache.invalidate(Long.valueOf(id));
            accountConfigurationsCache.invalidate(id);
            // The all-accounts collection is kept under the fixed key 1, so this key must stay in
            // step with its readers.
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

    @Override
    public Map<Long, Optional<MetricProto.Metric>> getMetricsMapByIds(@NotNull Set<Long> metricIds) {
        // An empty set returns at once, without calling the metric service.
        if (metricIds.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, java.util.Optional<MetricProto.Metric>> map = metricMetadataService.getMetricsMapByIds(metricIds);
        Map<Long, Optional<MetricProto.Metric>> result = new HashMap<>(map.size());
        for (Map.Entry<Long, java.util.Optional<MetricProto.Metric>> entry : map.entrySet()) {
            // Each java.util.Optional is converted to the Guava Optional that the interface
            // returns.
            result.put(entry.getKey(), Optional.fromJavaUtil(entry.getValue()));
        }

        return result;
    }

    @Override
    public Long getMetricIdByName(long applicationId, String fullyQualifiedName) {
        // A null name returns null without a cache lookup.
        if (fullyQualifiedName == null) {
            return null;
        }

        ApplicationIdMetricNameKey key = new ApplicationIdMetricNameKey(applicationId, fullyQualifiedName);
        Long metricId = applicationIdVsMetricNameVsMetricIdCache.get(key);
        if (metricId == null) {
             // The colon-name cache is consulted only on a primary miss. The message is logged
             // only when both caches miss.
             metricId = applicationIdVsMetricNameWithColonVsMetricIdCache.get(key);
             if (metricId == null) {
                 logger.info(Markers.METADATA_CACHE, "ID000062 Metric '{}' not found for app {}", key.getMetricName(), key.getApplicationId());
             }
        }
        return metricId;
    }

    @Override
    public List<Long> getMetricIdsByNames(long applicationId, List<String> fullNames) {
        // A single name reuses the per-key path. Its null check on the name does not run for the
        // batch path.
        if (fullNames.size() == 1) {
            return Collections.singletonList(getMetricIdByName(applicationId, fullNames.get(0)));
        } else {
            Set<ApplicationIdMetricNameKey> keys = new HashSet<>();
            // orderedKeys keeps the input order and any duplicates, while keys removes duplicates
            // for the batch call. The result therefore has one entry per input name, in input
            // order, with null for each miss. An empty list yields an empty list.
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
                    // The fallback is per key, not batched, so each primary miss costs one
                    // colon-cache lookup.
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

    private String agentTypeToAvailabilityMetricName(int intType) {
        AgentType type = AgentType.valueOf(intType);
        // Machine and DB agents share one availability metric. Every other type throws
        // IllegalArgumentException.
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


}
