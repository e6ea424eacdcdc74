/*
 * Moves an application's legacy backend discovery configs into MDS by filling one
 * BackendConfigsMigrationDataContainer and publishing it once for the application's account. The
 * entry method resolves the MDS app id and the account id, then adds one scope per tier that has
 * tier-level configs. Next it adds one scope per agent type for application-level configs,
 * covering tiers not yet placed, and finally hands the container to the SDK pass-through. The
 * populate steps share three container maps: scope to configs, scope to tier names, and tier name
 * to MDS tier id. The order matters because the app-wide step skips any tier name already in the
 * tier map. Legacy configs are fetched through the match point manager and mapped to
 * BackendConfig, with the current request's identity as the user id.
 */
package com.fenvetra.ee.controller.config.xml;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.config.backend.SdkBackendConfigRuleResourcePassThrough;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.configuration.translation.backend.BackendDiscoveryConfigToBackendConfigRuleMapper;
import com.appdynamics.platform.services.config.sdk.model.BackendConfig;
import com.appdynamics.platform.services.config.sdk.model.BackendConfigsMigrationDataContainer;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.util.BackendConfigUpgradeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackendConfigLegacyToMdsMigrationHandlerImpl implements BackendConfigLegacyToMdsMigrationHandler {
    private final static Logger log = LoggerFactory.getLogger(BackendConfigLegacyToMdsMigrationHandlerImpl.class);
    /**
     * Tier scopes are named prefix plus tier name, for example "Scope_web". App-wide scopes are
     * named prefix plus app name, "_" and agent type.
     */
    private static final String SCOPE_NAME_PREFIX = "Scope_";
    private final Logger repetitiveLogger;
    private final SdkBackendConfigRuleResourcePassThrough sdkBackendConfigRuleResourcePassThrough;
    private final IMetadataCache metadataCache;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final IBackendMatchPointConfigManagerInternal backendMatchPointConfigMgr;
    private final RequestContextProvider<RequestContext> contextProvider;

    @Inject
    public BackendConfigLegacyToMdsMigrationHandlerImpl(@ApmRepetitiveLogger(ApmMarker.BACKEND_CONFIG_LEGACY_TO_MDS_MIGRATION_HANDLER) Logger repetitiveLogger,
                                                        IMetadataCache metadataCache,
                                                        MdsMappingRowManager mdsMappingRowManager,
                                                        SdkBackendConfigRuleResourcePassThrough sdkBackendConfigRuleResourcePassThrough,
                                                        IBackendMatchPointConfigManagerInternal backendMatchPointConfigMgr,
                                                        RequestContextProvider<RequestContext> contextProvider) {
        this.repetitiveLogger = repetitiveLogger;
        this.metadataCache = metadataCache;
        this.sdkBackendConfigRuleResourcePassThrough = sdkBackendConfigRuleResourcePassThrough;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.backendMatchPointConfigMgr = backendMatchPointConfigMgr;
        this.contextProvider = contextProvider;
    }

    @Override
    public void migrateLegacyBackendConfigsToMds(Application application) throws ServerException {
        long appId = application.getId();
        // Checked before any config is read, so an unmapped application fails without touching the
        // container.
        Optional<String> mdsAppId = getMdsAppId(appId);
        if (!mdsAppId.isPresent()) {
            throw new BackendConfigUpgradeException("Could not find MDS Application Id against legacy AppId: " + appId);
        }
        // The account id is needed only at publish time, but it is checked up front so a missing
        // account fails before any work is done.
        Long accountId = metadataCache.getAccountIdByEntity(EntityType.APPLICATION, appId);
        if (accountId == null) {
            throw new BackendConfigUpgradeException("Could not find Account Id for legacy AppId: " + appId);
        }
        BackendConfigsMigrationDataContainer container = BackendConfigsMigrationDataContainer.builder()
                .appId(mdsAppId.get())
                .build();
        Map<Long, TierProto.Tier> tiersMap = this.metadataCache.getTiersByAppId(appId);
        // Scope and map keys come from tier names, so two tiers with the same name share one scope
        // and the later put replaces the earlier entries.
        for (TierProto.Tier tier : tiersMap.values()) {
            populateContainerWithTierSpecificAutoDiscoveryBackendRules(container, tier);
        }
        // Must follow the tier loop, because this step skips tiers whose names the tier step
        // already recorded.
        populateContainerWithApplicationWideAutoDiscoveryBackendRules(container, application, tiersMap.values());
        // Sent once with the whole container, and only if every earlier step succeeded.
        publishBackendConfigMigrationDataContainer(container, accountId);
    }

    @VisibleForTesting
    void populateContainerWithTierSpecificAutoDiscoveryBackendRules(final BackendConfigsMigrationDataContainer backendConfigsMigrationDataContainer, TierProto.Tier tier) throws ServerException {
        long tierId = tier.getId();
        String tierName = tier.getName();
        // name for this scope in this container - it is a tier based scope so we append tier name in scope name.
        String scopeName = SCOPE_NAME_PREFIX + tierName;
        Collection<BackendConfig> backendConfigs;
        try {
            // The tier's agent type selects which legacy configs are read for this tier id.
            backendConfigs= getTransformedBackendConfigs(EntityType.APPLICATION_COMPONENT, tierId, AgentType.valueOf(tier.getAgentType()));
            if (backendConfigs.isEmpty()) {
                return;
            }
        } catch (ServerException ex) {
            // Only ServerException is wrapped, with the tier id added to the message.
            throw new InternalServerException("Cannot import backend discovery configs for tierId: " + tierId, ex);
        }
        // The MDS tier id is looked up only after configs are found, so tiers without configs need
        // no mapping.
        Optional<String> optionalMdsTierId = getMdsTierId(tierId);
        if (!optionalMdsTierId.isPresent()) {
            throw new BackendConfigUpgradeException("Could not find MDS Tier Id against legacy tierId: " + tierId);
        }

        // Writes go through the maps returned by the container's getters, and nothing is set back
        // on the container.
        Map<String, Collection<BackendConfig>> scopeNameVsBackendConfigs = backendConfigsMigrationDataContainer.getScopeNameToAutoDiscoveryBackendRulesMaps();
        scopeNameVsBackendConfigs.put(scopeName, backendConfigs);

        Map<String, String> tierNameVsMdsTierId = backendConfigsMigrationDataContainer.getTierNameToTierIdMap();
        tierNameVsMdsTierId.put(tierName, optionalMdsTierId.get());

        Collection<String> tierNames = new ArrayList<>();
        tierNames.add(tierName);

        Map<String, Collection<String>> scopeNameVsTierNames = backendConfigsMigrationDataContainer.getScopeNameToRespectiveTiersMaps();
        scopeNameVsTierNames.put(scopeName, tierNames);
    }

    @VisibleForTesting
    void populateContainerWithApplicationWideAutoDiscoveryBackendRules(final BackendConfigsMigrationDataContainer backendConfigsMigrationDataContainer, Application application, Collection<TierProto.Tier> tiersInApp) throws ServerException {
        EnumMap<AgentType, Collection<TierProto.Tier>> agentTypeVsTiers = getAgentTypeSpecificTiers(tiersInApp);
        Map<String, String> tierNameVsMdsTierId = backendConfigsMigrationDataContainer.getTierNameToTierIdMap();
        for (Map.Entry<AgentType, Collection<TierProto.Tier>> entry : agentTypeVsTiers.entrySet()) {
            Collection<String> tierNames = new ArrayList<>();
            Map<String, String> tierNameVsMdsTierIdLocal = new HashMap<>();
            for (TierProto.Tier tier : entry.getValue()) {
                long tierId = tier.getId();
                String tierName = tier.getName();
                // Tiers that already got a tier scope keep it and are not added to the app-wide
                // scope.
                if (tierNameVsMdsTierId.containsKey(tierName)) {
                    continue;
                }
                Optional<String> optionalMdsTierId = getMdsTierId(tierId);
                if (!optionalMdsTierId.isPresent()) {
                    // Thrown before app-level configs are read, so an unmapped tier aborts the
                    // migration even if its agent type has no app-level configs.
                    throw new BackendConfigUpgradeException("Could not find MDS Tier Id against legacy tierId: " + tierId);
                }
                tierNameVsMdsTierIdLocal.put(tierName, optionalMdsTierId.get());
                tierNames.add(tierName);
            }
            // Both collections are filled together, so they are empty only when every tier of this
            // type already has a tier scope. In that case no app-level read happens for the type.
            if (tierNameVsMdsTierIdLocal.isEmpty() && tierNames.isEmpty()) {
                // did not find any tiers for this agent type
                continue;
            }
            Collection<BackendConfig> backendConfigs;
            try {
                // Configs are read at application level, keyed by the application id and the
                // current agent type.
                backendConfigs= getTransformedBackendConfigs(EntityType.APPLICATION, application.getId(), entry.getKey());
                if (backendConfigs.isEmpty()) {
                    continue;
                }
            } catch (ServerException ex) {
                throw new InternalServerException("Cannot import backend discovery configs for appId: " + application.getId(), ex);
            }
            // update main tier name to id map with new mappings found above
            tierNameVsMdsTierId.putAll(tierNameVsMdsTierIdLocal);
            // update scope name to list of backend configs map
            String scopeName = SCOPE_NAME_PREFIX + application.getName() + "_" + entry.getKey();  // convention of app specific scope name.
            Map<String, Collection<BackendConfig>> scopeNameVsBackendConfigs = backendConfigsMigrationDataContainer.getScopeNameToAutoDiscoveryBackendRulesMaps();
            scopeNameVsBackendConfigs.put(scopeName, backendConfigs);
            // update scope name to list of tier names map
            if (!tierNames.isEmpty()) {
                Map<String, Collection<String>> scopeNameVsTierNames = backendConfigsMigrationDataContainer.getScopeNameToRespectiveTiersMaps();
                scopeNameVsTierNames.put(scopeName, tierNames);
            }
        }
    }

    @VisibleForTesting
    void publishBackendConfigMigrationDataContainer(final BackendConfigsMigrationDataContainer backendConfigsMigrationDataContainer, long accountId) {
        this.sdkBackendConfigRuleResourcePassThrough.migrateBackendConfigs(backendConfigsMigrationDataContainer, accountId);
    }

    //
    // Helpers
    //

    private Optional<String> getMdsAppId(Long appId) {
        // Both id helpers ask the mapping manager for a one-element batch. A null map or a missing
        // entry becomes an empty Optional, which callers turn into BackendConfigUpgradeException.
        Map<Long, String> idMap = this.mdsMappingRowManager.getMdsIdsForLegacyIdsOfType(EntityType.APPLICATION, new Long[]{appId});
        return idMap == null ? Optional.empty() : Optional.ofNullable(idMap.get(appId));
    }

    private Optional<String> getMdsTierId(Long appComponentId) {
        Map<Long, String> idMap = this.mdsMappingRowManager.getMdsIdsForLegacyIdsOfType(EntityType.APPLICATION_COMPONENT, new Long[]{appComponentId});
        return idMap == null ? Optional.empty() : Optional.ofNullable(idMap.get(appComponentId));
    }

    private EnumMap<AgentType, Collection<TierProto.Tier>> getAgentTypeSpecificTiers(Collection<TierProto.Tier> tiersCollection) {
        // Because this is an EnumMap, the app-wide step visits agent types in the enum's
        // declaration order. Within each type, tiers keep the input order.
        EnumMap<AgentType, Collection<TierProto.Tier>> agentTypeVsTiers = new EnumMap<>(AgentType.class);
        for (TierProto.Tier tier : tiersCollection) {
            // Null tiers are dropped before their agent type is read.
            if (tier == null) continue;
            AgentType agentType = AgentType.valueOf(tier.getAgentType());
            // A list is created the first time an agent type is seen, so the add below always has
            // a target.
            if (!agentTypeVsTiers.containsKey(agentType) || agentTypeVsTiers.get(agentType) == null) {
                Collection<TierProto.Tier> tiers = new ArrayList<>();
                agentTypeVsTiers.put(agentType, tiers);
            }
            agentTypeVsTiers.get(agentType).add(tier);
        }
        return agentTypeVsTiers;
    }

    private Collection<BackendConfig> getTransformedBackendConfigs(EntityType entityType, long entityId, AgentType agentType) throws ServerException {
        // The key pairs an entity (application or tier) with an agent type, and the false flag is
        // passed through to the manager unchanged.
        HierarchicalConfigKey key = new HierarchicalConfigKey(
                new EntityDefinition(entityType, entityId), agentType);
        Object[] arr = this.backendMatchPointConfigMgr.getBackendDiscoveryConfigsInternal(key, false);
        // The request context is read once per call, so every config mapped in one call carries
        // the same user id.
        RequestContext requestContext = contextProvider.get();
        String userId = requestContext.getIdentityName();
        Collection<BackendConfig> backendConfigs = new ArrayList<>();
        for (int i=0; i<arr.length; i++) {
            // Each element is cast to BackendDiscoveryConfig, so any other element type throws
            // ClassCastException. An empty array yields an empty collection.
            BackendDiscoveryConfig backendDiscoveryConfig = (BackendDiscoveryConfig) arr[i];
            BackendConfig backendConfig = BackendDiscoveryConfigToBackendConfigRuleMapper.map(backendDiscoveryConfig, userId);
            backendConfigs.add(backendConfig);
        }
        return backendConfigs;
    }

}
