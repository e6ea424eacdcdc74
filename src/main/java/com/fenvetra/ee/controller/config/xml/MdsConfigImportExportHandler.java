/*
 * Reads MDS scopes and rule summaries for a controller application, and moves legacy transaction
 * entry match point config into MDS rules and scopes. Legacy application, account and tier ids are
 * first mapped to MDS ids through the mapping row manager and the metadata cache.
 * translateConfigDataToMdsAndPopulate then runs one round per tier and a final round for the
 * application, each ending in one persist call. All rounds reuse the same rule and scope maps,
 * cleared between rounds. A list of tiers with their own config is filled during the tier rounds
 * and read by the application round to build the default scope, so the tier rounds must run first.
 */
package com.fenvetra.ee.controller.config.xml;

import static com.appdynamics.modules.apm.topology.model.TopologyMetadata.APPLICATION_ENTITY_TYPE_ID;
import static com.appdynamics.platform.services.config.model.ConfigMetadata.CONFIG_SCOPE_ENTITY_TYPE_ID;

import appdynamics.pb.Config;
import appdynamics.pb.Config.Scope;

import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.controller.mds.config.backend.SdkBackendConfigRuleResourcePassThroughImpl;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.configuration.translation.ConfigForEntityDefinition;
import com.appdynamics.platform.configuration.translation.MappedRules;
import com.appdynamics.platform.configuration.translation.TranslatePre4_3To4_3;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectReference;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectShortSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary;
import com.appdynamics.platform.services.config.model.ConfigRuleNaturalKey;
import com.appdynamics.platform.services.config.sdk.model.BackendConfig;
import com.appdynamics.platform.services.config.sdk.resource.SdkBackendConfigRuleResource;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AppImportMDSData;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains methods that are called from the import/export flow
 * to import/export transaction configs.
 * It currently contains APIs that are needed to support checking flags to 
 * check if
 * - existing apps being imported have config data in MDS and then do some 
 * translation
 * - check the flag to see if transaction config is enabled for newly created 
 * apps
 * - check the flag to see if transaction config is enabled for the given app
 */
@Singleton
public class MdsConfigImportExportHandler {

    private static final Logger logger = Logger.getLogger(MdsConfigImportExportHandler.class.getName());
    
    /**
     * Name of the application-level scope and its key in the scope maps; tier scopes are keyed by
     * tier name, but each round clears the maps, so the two kinds of key never share a map.
     */
    private static final String DEFAULT_SCOPE = "Default Scope";
    
    /**
     * Collaborators are injected once; with the class a singleton, one instance and its
     * collaborators serve every caller.
     */
    private final IAccountManagerInternal accountManagerInternal;
    private final IApplicationComponentManagerInternal applicationComponentManagerInternal;
    private final IEntryMatchPointConfigManagerInternal entryMatchPointConfigManagerInternal;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final MdsConfigResource mdsConfigResource;
    private final IMetadataCache metadataCache;
    private final MdsFlags mdsFlags;
    /**
     * Used for the single-scope backend lookup, which takes UUIDs; the pass-through on the next
     * line serves the multi-scope lookup, which takes a string account id.
     */
    private final SdkBackendConfigRuleResource sdkBackendConfigRuleResource;
    private final SdkBackendConfigRuleResourcePassThroughImpl sdkBackendConfigRuleResourcePassThrough;

    @Inject
    public MdsConfigImportExportHandler(IAccountManagerInternal accountManagerInternal,
                                        IApplicationComponentManagerInternal applicationComponentManagerInternal,
                                        IEntryMatchPointConfigManagerInternal entryMatchPointConfigManagerInternal,
                                        MdsMappingRowManager mdsMappingRowManager, MdsConfigResource mdsConfigResource,
                                        IMetadataCache metadataCache, MdsFlags mdsFlags,
                                        final SdkBackendConfigRuleResource sdkBackendConfigRuleResource,
                                        final SdkBackendConfigRuleResourcePassThroughImpl sdkBackendConfigRuleResourcePassThrough) {
        this.accountManagerInternal = accountManagerInternal;
        this.applicationComponentManagerInternal = applicationComponentManagerInternal;
        this.entryMatchPointConfigManagerInternal = entryMatchPointConfigManagerInternal;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.mdsConfigResource = mdsConfigResource;
        this.metadataCache = metadataCache;
        this.mdsFlags = mdsFlags;
        this.sdkBackendConfigRuleResource = sdkBackendConfigRuleResource;
        this.sdkBackendConfigRuleResourcePassThrough = sdkBackendConfigRuleResourcePassThrough;
    }

    /**
     * Maps one legacy application id to its MDS id; returns null both when the manager returns no
     * map and when the map has no entry for this id.
     */
    private String getMDSAppId(Long appId) {
        Map<Long, String> idMap = mdsMappingRowManager.getMdsIdsForLegacyIdsOfType(EntityType.APPLICATION, new Long[]{appId});
        if(idMap != null) {
            return idMap.get(appId);
        }
        return null;
    }

    /**
     * Same lookup for an account id, but an absent map or a missing entry both give an empty
     * Optional through ofNullable.
     */
    private Optional<String> getMdsAccountId(Long accountId){
        Map<Long, String> idMap = mdsMappingRowManager.getMdsIdsForLegacyIdsOfType(EntityType.ACCOUNT, new Long[]{accountId});
        return idMap == null ? Optional.empty() : Optional.ofNullable(idMap.get(accountId));
    }
    
    /**
     * Only consults the per-app flag; no account or id mapping is involved.
     */
    public boolean isMdsConfigEnabledForApp(long appId) {
        return mdsFlags.isMdsTransactionConfigEnabledForApp(appId);
        
    }
    
    /**
     * Any failure to decide counts as disabled: a missing current account or a ServerException is
     * logged as severe and gives false.
     */
    public boolean isMdsConfigEnabledForNewApps() {
        try {
            AccountSummary accountSummary = accountManagerInternal.getCurrentAccountSummary();
            if(accountSummary == null) {
                logger.log(Level.SEVERE, "Error while finding if mds config is enabled for new apps. No current account found.");
                return false;
            }
            return mdsFlags.isMdsTransactionConfigEnabledForNewApps(accountSummary.getId());
        } catch (ServerException e) {
            logger.log(Level.SEVERE, "Error while finding if mds config is enabled for new apps", e);
            return false;
        }

    }
    
    /**
     * Returns null when the app flag is off or no MDS account id can be found; the account is
     * resolved from the app id through the metadata cache, not from the current account.
     */
    public Config.ScopeArr getAllScopes(final long appId){
        if(!isMdsConfigEnabledForApp(appId)) return null;
        String mdsAppId = getMDSAppId(appId);
        final Optional<String> mdsAccountId = getMdsAccountIdForGivenAppId(appId);
        if(mdsAccountId.isPresent()){
            CommonModel.ObjectReference appRef = CommonModel.ObjectReference.newBuilder().setId(mdsAppId).setAccountId(mdsAccountId.get()).setType(
                    APPLICATION_ENTITY_TYPE_ID.getIdString()).build();
            return mdsConfigResource.getAllScopesSummary(appRef);
        } else {
            return null;
        }
    }

    /**
     * Same gating and application reference as getAllScopes, but asks the config resource for the
     * rule summaries instead of the scopes.
     */
    public Config.RuleScopeSummaryMappingArr getAllRulesSummary(final long appId){
        if(!isMdsConfigEnabledForApp(appId)) return null;
        String mdsAppId = getMDSAppId(appId);
        final Optional<String> mdsAccountId = getMdsAccountIdForGivenAppId(appId);
        if(mdsAccountId.isPresent()){
            CommonModel.ObjectReference appRef = CommonModel.ObjectReference.newBuilder().setId(mdsAppId).setAccountId(mdsAccountId.get()).setType(
                    APPLICATION_ENTITY_TYPE_ID.getIdString()).build();
            return mdsConfigResource.getAllRulesSummary(appRef);
        } else {
            return null;
        }
    }

    /**
     * Two-step resolution: the metadata cache gives the legacy account for the application, whose
     * id is then mapped to an MDS id; a missing cache entry is logged and gives an empty Optional.
     */
    private Optional<String> getMdsAccountIdForGivenAppId(long appId) {
        AccountProto.Account account = metadataCache.getAccountForApplication(appId);
        if(account == null){
            logger.log(Level.SEVERE, "Did not find current account for given application Id: " + appId);
            return Optional.empty();
        }
        return getMdsAccountId(account.getId());
    }

    /**
     * This method makes a best effort to extract and return data relevant to 
     * persisting and importing transaction configuration in MDS
     * If mds config related data cannot be extracted, null is returned
     */
    public AppImportMDSData getMdsAppImportData(long appId) {

        // A null, empty or whitespace-only MDS id stops the import data build, since every later
        // reference needs it.
        String mdsAppId = getMDSAppId(appId);
        if(StringUtils.isBlank(mdsAppId)) {
            logger.log(Level.SEVERE, "App Id is NULL for controller appId: " + appId);
            return null;
        }
        
        final Optional<String> accountId = getMdsAccountIdForGivenAppId(appId);
        if(!accountId.isPresent()) {
            logger.log(Level.SEVERE, "Account Id not found for current account");
            return null;
        }
        
        // Starts as an empty array so an app with no tiers still reaches the id mapping call, just
        // with no ids to map.
        Long[] controllerTierIds = new Long[0];
        Map<Long, String> controllerIdVsTierName = new HashMap<>();
        
        try {
            // need to extract tier IDs from the app object
            final ApplicationComponent[] tiers = applicationComponentManagerInternal
                    .getAllApplicationComponents(appId);
            // The counter i keeps the id array in the same order as the returned tiers, while the
            // map records each tier id with its name.
            if (tiers != null && tiers.length > 0) {
                controllerTierIds = new Long[tiers.length];
                int i = 0;
                for (ApplicationComponent tier : tiers) {
                    controllerTierIds[i] = tier.getId();
                    ++i;
                    controllerIdVsTierName.put(tier.getId(), tier.getName());
                }
            }
            
        } catch(ServerException ex) {
            logger.log(Level.SEVERE, "Exception: " + ex.getMessage() + 
                    " while extracting tiers", ex);
            // A failure to list tiers aborts the whole build rather than importing with a partial
            // tier set.
            return null;
        }
        
        // Now translate from all controller Id -> mds id, for the datatype Application_component
        final Map<Long, String> tierIdMap = mdsMappingRowManager.getMdsIdsForLegacyIdsOfType(
                EntityType.APPLICATION_COMPONENT, controllerTierIds);
        // Keyed by tier name, so if two tiers share a name the later entry in the mapping result
        // replaces the earlier one.
        final Map<String, String> tierNameVsMdsId = new HashMap<>();
        
        if(tierIdMap != null) {
            for(Map.Entry<Long, String> entry : tierIdMap.entrySet()) {
                Long controllerId = entry.getKey();
                // Entries without a legacy id, or without a non-blank MDS id or tier name, are
                // left out; such tiers stay in controllerIdVsTierName but have no MDS id.
                if(controllerId == null) continue;
                String mdsId = entry.getValue();
                String tierName = controllerIdVsTierName.get(controllerId);
                if(!StringUtils.isBlank(mdsId) && !StringUtils.isBlank(tierName)) {
                    // now map tier name -> mds id
                    tierNameVsMdsId.put(tierName, mdsId);
                }
            }   
        }

        // Returns both maps: the caller walks legacy ids for tier names and then looks those names
        // up to reach MDS tier ids.
        return new AppImportMDSData(accountId.get(), mdsAppId, tierNameVsMdsId, controllerIdVsTierName);
    }
    
    /**
     * Hands one round's new rules, existing rules, scopes and scope-to-rule-key links to the
     * config resource in one call, with errorLogs collecting its messages.
     */
    private void persistMDSConfigData(ObjectReference appRef,
            Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRuleMap,
            Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
            Map<String, Config.Scope> scopeNameToScopeMap,
            Map<String, Config.Scope> existingScopeNameToScopeMap,
            Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
            StringBuilder errorLogs) {
        mdsConfigResource.persistImportedMDSConfigData(appRef, configRuleKeyToRuleMap, 
                existingConfigRuleKeyToRulesMap,  scopeNameToScopeMap, existingScopeNameToScopeMap, 
                scopeNameToRuleConfigKeyMap, errorLogs);
    }
	
    /**
     * Delegates only the rule part of a persist to the config resource, with the account id passed
     * separately from the app reference.
     */
    void persistRules(String accountId, ObjectReference appRef,
            Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRulesMap,
            Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
            StringBuilder errorLogs) {
        mdsConfigResource.persistRules(accountId, appRef, configRuleKeyToRulesMap, existingConfigRuleKeyToRulesMap, errorLogs);
    }
    
    /**
     * Delegates only the scope part of a persist, passing the existing rules so the resource can
     * relate scopes to rule keys.
     */
    void persistScopes(String accountId, ObjectReference appRef,
            Map<String, Config.Scope> scopeNameToScopeMap,
            Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
            Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
            Map<String, Config.Scope> existingScopeNameToScopeMap,
            StringBuilder errorLogs){
        mdsConfigResource.persistScopes(accountId, appRef, scopeNameToScopeMap,
                existingConfigRuleKeyToRulesMap, scopeNameToRuleConfigKeyMap, existingScopeNameToScopeMap, errorLogs);
    }
    
    /**
     * Extracts config data of older type from the controller for the given
     * application, then translates it into MDS, and then persists it to MDS
     */
    public void translateConfigDataToMdsAndPopulate(Application application) {
        
        // A null application is a no-op.
        if(application == null) return;
        AppImportMDSData appImportMDSData = getMdsAppImportData(application.getId());
        // Null here means a missing MDS app or account id or a failed tier lookup; nothing is
        // persisted in that case.
        if(appImportMDSData == null) return;
        
        ObjectReference appRef = getAppRef(appImportMDSData.getMdsAppId(), 
                appImportMDSData.getMdsAccountId());
        String mdsAppId = appImportMDSData.getMdsAppId();
        String mdsAccountId = appImportMDSData.getMdsAccountId();
        Map<String, String> tierNameToMdsId = appImportMDSData.getTierNametoMdsTierIdMap();
        Map<Long, String> legacyTierIdToTierName = appImportMDSData.getLegacyTierIdvsTierName();
        
        // Filled by getRuleMapForEntityDef during the tier rounds; at the application round every
        // tier in it is excluded from the default scope.
        List<CommonModel.ObjectShortSummary> tiersOverridingConfig = new LinkedList<>();
        
        Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRuleMap = new HashMap<>();
        Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap = new HashMap<>();
        Map<String, Config.Scope> scopeNameToScopeMap = new HashMap<>();
        Map<String, Config.Scope> existingScopeNameToScopeMap = new HashMap<>();
        Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap = new HashMap<>();
        // One buffer shared by every persist call of this import, so messages from all tier rounds
        // and the application round accumulate together.
        StringBuilder errorLogs = new StringBuilder();
        
        // set-up the rules for all the tiers that have custom config.
        for (Map.Entry<Long, String> entry : legacyTierIdToTierName.entrySet()) {
            
            // Tiers with no legacy id, a blank name or no MDS id get no scope and are never added
            // to tiersOverridingConfig, so the default scope still covers them.
            final Long legacyTierId = entry.getKey();
            if(legacyTierId == null) continue;
            final String tierName = entry.getValue();
            if(StringUtils.isBlank(tierName)) continue;
            // get MDS Id for the tier name
            final String mdsTierId = tierNameToMdsId.get(tierName);
            if(StringUtils.isBlank(mdsTierId)) continue;
            // get entry match point configs for the tier if any custom config exists
            // If custom config for tier does not exist, no entry match point will exist for it
            EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, legacyTierId);
            // reset the maps for this tier
            resetTransactionConfigRuleScopeMaps(configRuleKeyToRuleMap,
                    scopeNameToScopeMap, scopeNameToRuleConfigKeyMap, existingConfigRuleKeyToRulesMap,
                    existingScopeNameToScopeMap);
            // Fills configRuleKeyToRuleMap with this tier's translated rules and may append the
            // tier to tiersOverridingConfig.
            getRuleMapForEntityDef(new EMPCTranslationDataContainer(entityDefinition, tierName,
                    mdsTierId, mdsAccountId, tiersOverridingConfig), appRef, configRuleKeyToRuleMap);
            
            // If no configs exists at tier level, then there is no need to define a tier scope
            if(configRuleKeyToRuleMap.isEmpty()) continue;
            
            // Restrict scope
            final Scope.Builder builder = Scope.newBuilder();
            // A tier scope selects just this tier; its summary gets a fresh random id and the tier
            // name as its name.
            builder.setType(Config.Scope.Type.SELECTED_TIERS);
            builder.setSummary(getObjectSummaryForScope(tierName, mdsAccountId));
            
            final ObjectShortSummary summaryDescribingTier = 
                    getSummaryDescribingTier(mdsTierId, tierName, mdsAccountId);
            builder.addAllIncludedTiers(Arrays.asList(summaryDescribingTier));
            
            // put scope and config key into the maps
            scopeNameToScopeMap.put(tierName, builder.build());
            // keySet is a live view of the rule map, so the persist below must run before the next
            // reset clears that map.
            scopeNameToRuleConfigKeyMap.put(tierName, configRuleKeyToRuleMap.keySet());
            
            // and finally persist for currently added tier
            persistMDSConfigData(appRef, configRuleKeyToRuleMap, existingConfigRuleKeyToRulesMap,
                    scopeNameToScopeMap, existingScopeNameToScopeMap, scopeNameToRuleConfigKeyMap, errorLogs);
            
        }
        
        // reset the maps for app level
        resetTransactionConfigRuleScopeMaps(configRuleKeyToRuleMap,
                scopeNameToScopeMap, scopeNameToRuleConfigKeyMap, existingConfigRuleKeyToRulesMap,
                existingScopeNameToScopeMap);
        // Application round: the overriding-tier list is passed as null, and
        // getRuleMapForEntityDef only appends to it for the APPLICATION_COMPONENT entity type, so
        // the null is never dereferenced.
        getRuleMapForEntityDef(new EMPCTranslationDataContainer(new EntityDefinition(
                EntityType.APPLICATION, application.getId()), application.getName(), mdsAppId, 
                mdsAccountId, null), appRef, configRuleKeyToRuleMap);
        
        // bail out if there is no config to be translated in this case
        if(configRuleKeyToRuleMap.isEmpty()) return;
        
        // now construct the restrict scope from tiers overriding config and from accountId
        final Scope.Builder builder = Scope.newBuilder();
        builder.setSummary(getObjectSummaryForScope(DEFAULT_SCOPE, mdsAccountId));
        
        // Example: tier A has only overriding configs and so sits in the list, while tier B has
        // one non-overriding config and does not; the default scope becomes
        // ALL_TIERS_IN_APP_EXCEPT with A excluded, so B still gets the app-level rules.
        if(tiersOverridingConfig.isEmpty()) {
            builder.setType(Config.Scope.Type.ALL_TIERS_IN_APP);
        }
        else {
            builder.setType(Config.Scope.Type.ALL_TIERS_IN_APP_EXCEPT);
            builder.addAllExcludedTiers(tiersOverridingConfig);
        }
        // put in scope and rule keys
        scopeNameToScopeMap.put(DEFAULT_SCOPE, builder.build());
        scopeNameToRuleConfigKeyMap.put(DEFAULT_SCOPE, configRuleKeyToRuleMap.keySet());
        // and finally persist for app level
        persistMDSConfigData(appRef, configRuleKeyToRuleMap, existingConfigRuleKeyToRulesMap,
                scopeNameToScopeMap, existingScopeNameToScopeMap, scopeNameToRuleConfigKeyMap, errorLogs);
    }
    
    /**
     * Clears all five shared containers in place; callers keep their references, so clearing
     * rather than reallocating is required.
     */
    private void resetTransactionConfigRuleScopeMaps(
            Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRuleMap,
            Map<String, Config.Scope> scopeNameToScopeMap,
            Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
            Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
            Map<String, Config.Scope> existingScopeNameToScopeMap) {
        configRuleKeyToRuleMap.clear();
        scopeNameToScopeMap.clear();
        scopeNameToRuleConfigKeyMap.clear();
        existingConfigRuleKeyToRulesMap.clear();
        existingScopeNameToScopeMap.clear();
    }

    /**
     * Builds an MDS reference typed as an application entity, used both for persisting and for
     * rule natural keys.
     */
    private ObjectReference getAppRef(String appId, String accountId) {
        return ObjectReference.newBuilder().setId(appId).setAccountId(accountId)
                .setType(APPLICATION_ENTITY_TYPE_ID.getIdString())
                .build();
    }
    
    /**
     * The scope id is a new random UUID on every call, not derived from the name, so running the
     * import twice creates scope summaries with different ids.
     */
    private ObjectSummary getObjectSummaryForScope(String name,
            String mdsAccountId) {
        final ObjectSummary.Builder builder = ObjectSummary.newBuilder();
        builder.setId(UUID.randomUUID().toString());
        builder.setType(CONFIG_SCOPE_ENTITY_TYPE_ID.getIdString());
        builder.setName(name);
        builder.setAccountId(mdsAccountId);
        return builder.build();
    }
    
    /**
     * Describes a tier by its MDS id and name in the given account; used both for included tiers
     * and for the excluded-tier list.
     */
    private ObjectShortSummary getSummaryDescribingTier(String mdsTierId, 
            String tierName, String mdsAccountId) {
        final ObjectShortSummary.Builder builder = ObjectShortSummary.newBuilder();
        builder.setId(mdsTierId);
        builder.setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString());
        builder.setName(tierName);
        builder.setAccountId(mdsAccountId);
        return builder.build();
    }
    
    /**
     * Collects the entity's overriding entry match point configs, gathers their custom match point
     * definitions and transaction match point configs, translates them in one batch, and keys each
     * resulting rule by app id, name and description into the given map.
     */
    private void getRuleMapForEntityDef(
            EMPCTranslationDataContainer empcTranslationDataContainer,
            ObjectReference appRef,
            Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRuleMap) {
        
        // Stays null for the application round; only tier rounds add a suffix to rule
        // descriptions.
        String descriptionSuffix = null;
        
        // Only configs for agent types shown in the UI are translated; others are dropped before
        // any processing.
        EntryMatchPointConfig[] entryMatchPointConfigs =
        		getConfigsOfUIVisibleAgentTypes(entryMatchPointConfigManagerInternal.getEntryMatchPointConfigsByEntityDef(
                        empcTranslationDataContainer.entityDefinition));
        // An entity with no remaining configs returns before the tier can be added to the
        // overriding list, so such a tier stays under the default scope.
        if(entryMatchPointConfigs == null || entryMatchPointConfigs.length < 1) return;
        
        Collection<CustomMatchPointDefinition> customMatchPointDefinitions = new LinkedList<>();
        Collection<TransactionMatchPointConfig> transactionMatchPointConfigs = new LinkedList<>();
        
        // Records whether any config defers to its parent; one such config is enough to keep the
        // tier out of the overriding list.
        boolean hasAnyConfigWithOverrideAsFalse = false;

        for(EntryMatchPointConfig entryMatchPointConfig : entryMatchPointConfigs) {
            if(entryMatchPointConfig == null) {
                continue;
            }
            
            // if any match point has override false, then we will not write restrict scope
            if(!entryMatchPointConfig.isOverride()) {
                hasAnyConfigWithOverrideAsFalse = true;
                continue;
            }
            
            HierarchicalConfigKey key = entryMatchPointConfig.getHierarchicalConfigKey();
            
            CustomMatchPointDefinition[] matchPointDefinitions = null;
            // Lookup failures are logged and skipped, so translation goes on with whatever the
            // other lookups returned.
            try {
            	matchPointDefinitions =
            		entryMatchPointConfigManagerInternal.getCustomMatchPointDefinitions(key, false);
            } catch (ServerException ex) {
            	logger.log(Level.SEVERE, "Exception while querying for match point defs during import", ex);
            }
            
            if(matchPointDefinitions != null && matchPointDefinitions.length > 0) {
            	customMatchPointDefinitions.addAll(Arrays.asList(matchPointDefinitions));
            }
            
            TransactionMatchPointConfig[] matchPointConfigs = null;
            try {
            	matchPointConfigs = entryMatchPointConfigManagerInternal.getTransactionMatchPointConfigs(key, false);
            } catch (ServerException ex) {
            	logger.log(Level.SEVERE, "Exception while querying transaction match point configs", ex);
            }
            if(matchPointConfigs != null && matchPointConfigs.length > 0) {
            	transactionMatchPointConfigs.addAll(Arrays.asList(matchPointConfigs));
            }
        }
        ConfigForEntityDefinition configForEntityDefinition = new ConfigForEntityDefinition(
        		transactionMatchPointConfigs, customMatchPointDefinitions);
        
        // Example: for a tier named web the suffix is " imported for Tier web ", which makes rule
        // descriptions, and so rule keys, differ from the same rules at app level.
        if(EntityType.APPLICATION_COMPONENT.equals(empcTranslationDataContainer.entityDefinition.getEntityType())) {
            // Set the description suffix for the description to the Rule object for specifying it is for the given tier
            descriptionSuffix = " imported for Tier " + empcTranslationDataContainer.entityName + " ";
            if(!hasAnyConfigWithOverrideAsFalse) {
                //add tier to restrict scope
            	// and get MDS Id for the tier name
                final ObjectShortSummary summaryDescribingTier = 
                        getSummaryDescribingTier(empcTranslationDataContainer.mdsEntityId,
                        		empcTranslationDataContainer.entityName, empcTranslationDataContainer.mdsAccountId);
                // Appends to the caller's list through the container, which holds the same list
                // reference, so the addition is seen after this method returns.
                empcTranslationDataContainer.tiersOverridingConfig.add(summaryDescribingTier);
            }
        }
        
        // do a actual translation of older config objects to newer DTOs
        // handles suffix by providing it to the generated Rule DTO
        final MappedRules mappedRules = TranslatePre4_3To4_3
                .getNewDTORulesForEntity(configForEntityDefinition,
                		empcTranslationDataContainer.mdsAccountId, descriptionSuffix);
        
        // An empty translation leaves the caller's map unchanged, and the caller then skips scope
        // creation for this round.
        if(mappedRules == null || mappedRules.isEmpty()) return;
        
        // get the constructed rules Map
        final Collection<Config.Rule> allRules = mappedRules.getAllRules();
        
        if(allRules == null || allRules.isEmpty()) return;
        
        // Iterate over all rules , and prepare ConfigRuleNaturalKey -> rules mapping
        for(Config.Rule rule : allRules) {
            if(rule == null) continue;
            // Rules whose summary lacks a name yield no key and are dropped; rules with equal app
            // id, name and description collapse to the last one put.
            ConfigRuleNaturalKey configRuleNaturalKey = 
                    getRuleConfigKeyFromRule(rule, appRef.getId());
            if(configRuleNaturalKey != null) {
                configRuleKeyToRuleMap.put(configRuleNaturalKey, rule);
            }
        }
        
    }

    /**
     * Keeps configs whose agent type is in the UI-visible set, in their original order; returns an
     * empty array when none match.
     */
    private EntryMatchPointConfig[] getConfigsOfUIVisibleAgentTypes(EntryMatchPointConfig[] entryMatchPointConfigsByEntityDef) {
        final Set<AgentType> appAgentSet = AgentType.getAllAppAgentsVisibleInUI();
        final List<EntryMatchPointConfig> entryMatchPointConfigList = new ArrayList<>();
        for(EntryMatchPointConfig entryMatchPointConfig : entryMatchPointConfigsByEntityDef) {
            if(appAgentSet.contains(entryMatchPointConfig.getAgentType())) {
                entryMatchPointConfigList.add(entryMatchPointConfig);
            }
        }
        return entryMatchPointConfigList.toArray(new EntryMatchPointConfig[0]);
    }

    /**
     * Natural key of app id, rule name and rule description; returns null when the rule has no
     * summary or the summary has no name.
     */
    private ConfigRuleNaturalKey getRuleConfigKeyFromRule(Config.Rule rule, String appId) {
        if(rule != null && rule.hasSummary() && rule.getSummary().hasName()) {
            ObjectSummary summary = rule.getSummary();
            return new ConfigRuleNaturalKey(UuidEntityId.safeGetUUIDEntityId(appId),
                    summary.getName(), summary.getDescription());
        }
        return null;
    }
    
    /**
     * Container for data required in the translation of transaction config to 
     * MDS persistent format
     */
    private class EMPCTranslationDataContainer {
        private EntityDefinition entityDefinition;
        private String entityName;
        private String mdsEntityId;
        private String mdsAccountId;
        /**
         * Shared by reference with translateConfigDataToMdsAndPopulate so tier rounds can report
         * tiers that override config; it is null for the application round.
         */
        private List<CommonModel.ObjectShortSummary> tiersOverridingConfig;
        
        public EMPCTranslationDataContainer(EntityDefinition entityDefinition,
                String entityName, String mdsEntityId, String mdsAccountId,
                List<CommonModel.ObjectShortSummary> tiersOverridingConfig) {
            this.entityDefinition = entityDefinition;
            this.entityName = entityName;
            this.mdsEntityId = mdsEntityId;
            this.mdsAccountId = mdsAccountId;
            this.tiersOverridingConfig = tiersOverridingConfig;
        }
    }

    /**
     * Passes the account id as a string together with the scope UUIDs straight to the pass-through
     * resource.
     */
    public Collection<BackendConfig> getBackendConfigRulesByScopes(
            String accountId, Collection<UUID> scopeUuidList){
        return sdkBackendConfigRuleResourcePassThrough.getByScopes(accountId, scopeUuidList);
    }

    public Collection<BackendConfig> getBackendConfigRulesByScope(
            Config.Scope scope, String accountId) {
        // Both the scope summary id and accountId must be UUID strings here, since UUID.fromString
        // throws IllegalArgumentException on any other form.
        UUID scopeId = UUID.fromString(scope.getSummary().getId());
        UUID accountUuid = UUID.fromString(accountId);
        return sdkBackendConfigRuleResource.getByScope(scopeId, accountUuid);
    }

}
