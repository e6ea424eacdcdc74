/*
 * Wraps a ConfigResource delegate to add rule validation, account impersonation and translation
 * from legacy tier ids. Most methods forward to the delegate unchanged. createRule and updateRule
 * first check that a TX_MATCH rule can be translated to the pre-4.3 format. Account-, application-
 * and import-level writes run the delegate call inside a Callable passed to
 * impersonateIfNecessary, with a root principal that impersonates the target account.
 * getRulesIfChanged maps a legacy component id to a tier reference and compares the tier's stored
 * version with the caller's timestamp. Only when the two differ does it fetch the tier's enabled
 * rules and return them in the old format, and in the new format if asked.
 */
package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config;

import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.LegacyEntityReference;
import com.appdynamics.controller.mds.base.MdsBridgeServiceImpl;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.topology.MdsTierDualWriteResource;
import com.appdynamics.controller.mds.topology.TierEntityLoader;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.configuration.translation.ConfigForEntityDefinition;
import com.appdynamics.platform.configuration.translation.MappedRules;
import com.appdynamics.platform.configuration.translation.Translate4_3ToPre4_3;
import com.appdynamics.platform.configuration.translation.TranslatePre4_3To4_3;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.PrincipalFactory;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.annotation.MdsRequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.ConfigResource;
import com.appdynamics.platform.services.config.model.ConfigRuleNaturalKey;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.DefaultTransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

@Singleton
public class MdsConfigResourceImpl extends MdsBridgeServiceImpl
        implements MdsConfigResource{

    private static final Logger logger = Logger.getLogger(MdsConfigResourceImpl.class.getName());

    /**
     * Delegate that receives every forwarded call; this class only adds validation, impersonation
     * and legacy-id mapping around it.
     */
    private final ConfigResource configResource;
    private final MdsTierDualWriteResource mdsTierService;
    /**
     * Used only to look up an account by name before default rules are created for it.
     */
    private final MdsAccountDualWriteResource mdsAccountService;
    /**
     * Supplies the MDS account id for a legacy component id when building a tier reference.
     */
    private final TierEntityLoader tierEntityLoader;


    @Inject
    public MdsConfigResourceImpl(ConfigResource configResource,MdsTierDualWriteResource mdsTierDualWriteResource,
                                 MdsAccountDualWriteResource mdsAccountDualWriteResource, RequestContextSessionService requestContextService,
                                 MdsMappingRowManager mdsMappingRowManager, TierEntityLoader tierEntityLoader) {
        // The mapping row manager handed to the superclass is later read as the inherited
        // mdsMappingRowManager field in getTierRefFromLegacyId.
        super(requestContextService, mdsMappingRowManager);
        this.configResource  = configResource;
        this.mdsTierService = mdsTierDualWriteResource;
        this.mdsAccountService = mdsAccountDualWriteResource;
        this.tierEntityLoader = tierEntityLoader;
    }

    @Override
    @MdsRequestContext
    public Config.OperationResult createRule(Config.Rule rule, CommonModel.ObjectReference scopeRef, CommonModel.ObjectReference appRef){
        // Validation runs first, so a TX_MATCH rule that cannot be translated never reaches the
        // delegate; its FAILURE result, with the exception message, goes back to the caller
        // unchanged.
        Config.OperationResult operationResult = validateRule(rule);
        if(!Config.OperationResult.ResultType.SUCCESS.equals(operationResult.getResultType())){
            return operationResult;
        }
        return configResource.createRule(rule, scopeRef,appRef);

    }

    @Override
    @MdsRequestContext
    public Config.OperationResult updateRule(Config.Rule rule, CommonModel.ObjectReference scopeRef, CommonModel.ObjectReference appRef){
        Config.OperationResult operationResult = validateRule(rule);
        if(!Config.OperationResult.ResultType.SUCCESS.equals(operationResult.getResultType())){
            return operationResult;
        }
        return configResource.updateRule(rule, scopeRef,appRef);
    }

    /**
     * Only TX_MATCH_RULE rules are checked; a null rule or any other type yields SUCCESS straight
     * away.
     */
    private Config.OperationResult validateRule(Config.Rule rule) {
        if(rule != null && Config.Rule.Type.TX_MATCH_RULE.equals(rule.getType())){
            try{
                // The translated output is discarded; the only test is whether translating this
                // one-element list throws.
                Translate4_3ToPre4_3.getOldDTOs(Arrays.asList(rule));
            }catch (Exception ex){
                Config.OperationResult.Builder result = Config.OperationResult.newBuilder();
                result.setResultType(Config.OperationResult.ResultType.FAILURE);
                result.addMessages("Exception while validating the rule " + ex.getMessage());
                return result.build();
            }
        }
        return Config.OperationResult.newBuilder().setResultType(Config.OperationResult.ResultType.SUCCESS).build();
    }

    @Override
    @MdsRequestContext
    public Config.OperationResult deleteRules(CommonModel.ObjectReference... rules){
        return configResource.deleteRules(rules);
    }
    @Override
    @MdsRequestContext
    public Config.OperationResult deleteRulesInternal(CommonModel.ObjectReference... rules){
        return configResource.deleteRulesInternal(rules);
    }

    @Override
    @MdsRequestContext
    public Config.RuleScopeSummaryMapping getRuleMapping(CommonModel.ObjectReference ruleRef){
       return configResource.getRuleMapping(ruleRef);
    }

    @Override
    @MdsRequestContext
    public Config.RuleScopeSummaryMappingArr getAllRulesSummary(CommonModel.ObjectReference appRef){
        return configResource.getAllRulesSummary(appRef);
    }
    @Override
    @MdsRequestContext
    public Config.OperationResult updateTierRuleMapping(CommonModel.ObjectReference tierRef, CommonModel.ObjectReference... orderedRuleRefs){
        return configResource.updateTierRuleMapping(tierRef,orderedRuleRefs);
    }
    @Override
    @MdsRequestContext
    public Config.RuleScopeSummaryMappingArr getRulesForTier(CommonModel.ObjectReference tierRef){
      return configResource.getRulesForTier(tierRef);
    }

    @Override
    @MdsRequestContext
    public Config.OperationResult createScope(Config.Scope scope, CommonModel.ObjectReference appRef, CommonModel.ObjectReference... tierRefs){
      return configResource.createScope(scope,appRef,tierRefs);
    }

    @Override
    @MdsRequestContext
    public Config.OperationResult updateScope(Config.Scope scope, CommonModel.ObjectReference appRef, CommonModel.ObjectReference... tierRefs){
        return configResource.updateScope(scope,appRef,tierRefs);
    }

    @Override
    @MdsRequestContext
    public Config.OperationResult deleteScopes(CommonModel.ObjectReference... scopes){
        return configResource.deleteScopes(scopes);
    }

    @Override
    @MdsRequestContext
    public Config.OperationResult deleteScopesInternal(CommonModel.ObjectReference... scopes){
        return configResource.deleteScopesInternal(scopes);
    }

    @Override
    @MdsRequestContext
    public Config.Scope getScope(CommonModel.ObjectReference scopeRef){
        return configResource.getScope(scopeRef);
    }

    @Override
    public Config.ScopeTierInfo getTiersForScope(CommonModel.ObjectReference scopeRef){
       return configResource.getTiersForScope(scopeRef);
    }

    @Override
    @MdsRequestContext
    public Config.ScopeArr getAllScopesSummary(CommonModel.ObjectReference appRef) {
        return configResource.getAllScopesSummary(appRef);
    }
    @Override
    @MdsRequestContext
    public Config.RuleArr getRulesDetailForScope(CommonModel.ObjectReference scopeRef){
        return configResource.getRulesDetailForScope(scopeRef);
    }
    @Override
    @MdsRequestContext
    public Config.TierAndScopeSummaryArr getScopesDetailForRule(CommonModel.ObjectReference ruleRef){
        return configResource.getScopesDetailForRule(ruleRef);
    }
    @Override
    @MdsRequestContext
    public Config.OperationResult createDefaultRulesForAccount(final Model.Account account, final java.util.List<Config.Rule> ruleList){
        // Wraps the delegate call so impersonateIfNecessary can run it under the principal built
        // below.
        Callable<Config.OperationResult> callable = new Callable<Config.OperationResult>() {
            @Override
            public Config.OperationResult call() throws Exception {
                return configResource.createDefaultRulesForAccount(account, ruleList);
            }
        };
        // The principal is root impersonating the account whose id comes from the account's object
        // reference, so account must be non-null here.
        return impersonateIfNecessary(callable,
                PrincipalFactory.createRootAndImpersonate(account.getObjectReference().getId()));

    }

    /**
     * Looks up the account by name and returns FAILURE "Invalid Account" when none exists. If
     * default rules already exist it returns SUCCESS without creating anything, so a second call
     * for account "X" gives "Default rules already exist for account:X". Otherwise it builds the
     * rules and passes them to the impersonating overload.
     */
    @Override
    @MdsRequestContext(elevateToRootIfSystem = true)
    public Config.OperationResult createDefaultRulesForAccount(final String accountName) {
        Model.Account account = mdsAccountService.getByName(accountName);
        if( null == account){
            return setAndReturnResult("Invalid Account", Config.OperationResult.ResultType.FAILURE);
        }
        List<Config.Rule> defaultRulesForAccount = getDefaultRulesForAccount(account.getObjectReference());
        // A null list and an empty list both count as having no default rules.
        if(null != defaultRulesForAccount && defaultRulesForAccount.size() > 0){
            return setAndReturnResult("Default rules already exist for account:" + accountName, Config.OperationResult.ResultType.SUCCESS);
        }
        List<Config.Rule> ruleList = createDefaultRulesForAllAgentTypes(account);
        return createDefaultRulesForAccount(account, ruleList);
    }

    /**
     * Logs the message at INFO and returns a result carrying that same message; the same helper is
     * used for both FAILURE and SUCCESS outcomes.
     */
    private Config.OperationResult setAndReturnResult(String message, Config.OperationResult.ResultType resultType) {
        logger.info(message);
        Config.OperationResult.Builder operationResult = Config.OperationResult.newBuilder();
        operationResult.setResultType(resultType);
        operationResult.addMessages(message);
        return operationResult.build();
    }

    /**
     * Builds the default rules for one account by collecting the translated defaults of each app
     * agent type visible in the UI.
     */
    private List<Config.Rule> createDefaultRulesForAllAgentTypes(Model.Account account) {
        List<Config.Rule> rules = new ArrayList<>();
        // One application definition with id -1L is shared by every agent type's default-config
        // lookup.
        EntityDefinition dummyAppEntity = new EntityDefinition(EntityType.APPLICATION,
                -1L);

        for(AgentType agentType : AgentType.getAllAppAgentsVisibleInUI()){
            // A fresh AtomicLong starting at 0 is passed for each agent type, so nothing held in
            // it carries over between agent types.
            List<TransactionMatchPointConfig> defaultConfigs =
                    DefaultTransactionMatchPointConfig.getDefaultTransactionMatchPointConfigs(agentType, dummyAppEntity,  new AtomicLong(0L));
            ConfigForEntityDefinition configForEntityDefinition = new ConfigForEntityDefinition();
            // Only APP_AGENT also gets the default POJO match-point definitions on top of its
            // transaction match-point configs.
            if(AgentType.APP_AGENT.equals(agentType)){
                configForEntityDefinition.setMatchPointDefinitions(DefaultTransactionMatchPointConfig.getDefaultPOJORules());
            }
            configForEntityDefinition.setTransactionMatchPointConfigs(defaultConfigs);
            // Translates to the new format for this account's id, passing null as the third
            // argument.
            MappedRules mappedRules = TranslatePre4_3To4_3.getNewDTORulesForEntity(configForEntityDefinition,account.getObjectReference().getId(), null);
            // The translated rules are appended as ATD rules, then custom rule values, then
            // exclude rule values, and this repeats per agent type in iteration order.
            rules.addAll(mappedRules.getATDRules());
            rules.addAll(mappedRules.getCustomRules().values());
            rules.addAll(mappedRules.getExcludeRules().values());
        }
        return rules;
    }

    @Override
    @MdsRequestContext
    public List<Config.Rule> getDefaultRulesForAccount(CommonModel.ObjectReference accountRef){
       return configResource.getDefaultRulesForAccount(accountRef);
    }
    @Override
    @MdsRequestContext
    public Config.OperationResult createDefaultRulesForApplication(final com.appdynamics.modules.apm.topology.dto.Model.Application application){
        // Same pattern as the account overload, but the impersonated account id is read from the
        // application's object reference.
        Callable<Config.OperationResult> callable = new Callable<Config.OperationResult>() {
            @Override
            public Config.OperationResult call() throws Exception {
                return configResource.createDefaultRulesForApplication(application);
            }
        };
        return impersonateIfNecessary(callable,
                PrincipalFactory.createRootAndImpersonate(application.getObjectReference().getAccountId()));

    }

    /**
     * Returns null when the tier cannot be resolved, which is also logged as severe, or when the
     * stored version equals lastModifiedTimestamp. For example, a stored version of 42 with a
     * caller timestamp of 42 gives null, while a caller timestamp of 40 gives a holder stamped 42.
     */
    @Override
    @MdsRequestContext
    public TransientRulesHolder getRulesIfChanged(long componentId, long lastModifiedTimestamp, boolean include4Dot3Config) {
        final CommonModel.ObjectReference tierRef = getTierRefFromLegacyId(componentId);
        if(null == tierRef){
            logger.severe("Error while retrieving the tier info:" + componentId);
            return null;
        }
        Long version = configResource.getVersionForTier(tierRef);
        // With no stored version, the version is initialised through updateVersionForTiers and
        // read again. The timestamp comparison is skipped on this path, so rules are always
        // returned.
        if(null == version){
            configResource.updateVersionForTiers(Collections.singletonList(tierRef));
            version = configResource.getVersionForTier(tierRef);
        }else if(version == lastModifiedTimestamp){
            return null;
        }
        String accountId = tierRef.getAccountId();
        Callable<Config.RuleScopeSummaryMappingArr> getRulesCallable = new Callable<Config.RuleScopeSummaryMappingArr>() {
            @Override
            public Config.RuleScopeSummaryMappingArr call() throws Exception {
                return configResource.getRulesForTier(tierRef);
            }
        };
        // The tier's rules are fetched as root impersonating the tier's account, which is taken
        // from the reference built by getTierRefFromLegacyId.
        Config.RuleScopeSummaryMappingArr ruleScopeSummaryMappingArr = super.impersonateIfNecessary(getRulesCallable,
                PrincipalFactory.createRootAndImpersonate(accountId));
        List<Config.RuleScopeSummaryMapping> ruleScopeSummaryMappingsList = ruleScopeSummaryMappingArr.getRuleScopeSummaryMappingsList();
        // Presized to the mapping count, which is an upper bound because disabled rules are
        // skipped.
        List<Config.Rule> ruleList = new ArrayList<>(ruleScopeSummaryMappingArr.getRuleScopeSummaryMappingsCount());
        for(Config.RuleScopeSummaryMapping ruleScopeSummaryMapping : ruleScopeSummaryMappingsList){
            Config.Rule rule = ruleScopeSummaryMapping.getRule();
            // Disabled rules are dropped, so they appear in neither the old nor the new format.
            if(rule.getEnabled()) {
                ruleList.add(rule);
            }
        }

        // Unlike validateRule, this translation is not wrapped in a try/catch, so any exception it
        // throws propagates to the caller.
        Collection<TransactionMatchPointConfig> oldDTOs = Translate4_3ToPre4_3.getOldDTOs(ruleList);
        TransientRulesHolder rulesHolder = new TransientRulesHolder();
        rulesHolder.setLastChangedTimestamp(version);
        TransientRulesHolder.RulesInOldFormat rulesInOldFormat = new TransientRulesHolder.RulesInOldFormat();
        rulesInOldFormat.setConfigurations(oldDTOs);
        rulesHolder.setRulesInOldFormat(rulesInOldFormat);
        // The new-format section is attached only on request and holds the same enabled-rule list
        // that was translated.
        if(include4Dot3Config){
            TransientRulesHolder.RulesInNewFormat rulesInNewFormat = new TransientRulesHolder.RulesInNewFormat();
            rulesInNewFormat.setRuleList(ruleList);
            rulesHolder.setRulesInNewFormat(rulesInNewFormat);
        }
        return rulesHolder;
    }

    /**
     * Builds a tier reference from the MDS account id and the APPLICATION_COMPONENT guid mapping.
     * It returns null when either is missing, and the type is set to the tier entity type name.
     */
    private CommonModel.ObjectReference getTierRefFromLegacyId(long componentId) {
        String accountKey = tierEntityLoader.getMdsAccountIdForEntity(componentId);
        String mdsUuid = mdsMappingRowManager.getMdsGuidForEntity(EntityType.APPLICATION_COMPONENT, componentId);
        if(null == accountKey || null == mdsUuid){
            return null;
        }
        return CommonModel.ObjectReference.newBuilder().setId(mdsUuid)
                .setType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getName()).setAccountId(accountKey).build();
    }

    public Object getByLegacyId(long entityId) {
        return null;
    }

    public Object getByLegacyEntityRef(LegacyEntityReference ref) {
        return null;
    }

    protected String getMdsTypeName() {
        return null;
    }

    protected Object getMdsEntity(CommonModel.ObjectReference ref) {
        return null;
    }

    @Override
    @MdsRequestContext
    public Config.OperationResult updateVersionForTiers(List<CommonModel.ObjectReference> tierRef) {
        return configResource.updateVersionForTiers(tierRef);
    }

    @Override
    @MdsRequestContext
    public Long getVersionForTier(CommonModel.ObjectReference tierRef) {
        return configResource.getVersionForTier(tierRef);
    }

    @Override
    @MdsRequestContext
    public void persistImportedMDSConfigData(CommonModel.ObjectReference appRef, Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRuleMap,
                                             Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
                                             Map<String, Config.Scope> scopeNameToScopeMap,
                                             Map<String, Config.Scope> existingScopeNameToScopeMap,
                                             Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
                                             StringBuilder errorLogs) {
        // errorLogs is passed through, so whatever the delegate appends stays visible to the
        // caller after the call.
        Callable<Void> callable = () -> {
            configResource.persistImportedMDSConfigData(appRef,configRuleKeyToRuleMap,existingConfigRuleKeyToRulesMap,scopeNameToScopeMap,
                    existingScopeNameToScopeMap,scopeNameToRuleConfigKeyMap, errorLogs);
            return null;
        };

        // The impersonated account is taken from appRef, not passed in separately.
        Principal overridePrincipal = PrincipalFactory.createRootAndImpersonate(appRef.getAccountId());
        impersonateIfNecessary(callable,overridePrincipal);
    }

    @Override
    @MdsRequestContext
    public void persistRules(String accountId, CommonModel.ObjectReference appRef, Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRulesMap,
                             Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap, StringBuilder errorLogs) {
        Callable<Void> callable = () -> {
            configResource.persistRules(accountId,appRef,configRuleKeyToRulesMap,existingConfigRuleKeyToRulesMap, errorLogs);
            return null;
        };
        // The principal uses appRef's account id, while the separate accountId parameter goes only
        // to the delegate.
        Principal overridePrincipal = PrincipalFactory.createRootAndImpersonate(appRef.getAccountId());
        impersonateIfNecessary(callable,overridePrincipal);
    }

    @Override
    @MdsRequestContext
    public void persistScopes(String accountId, CommonModel.ObjectReference appRef,
                              Map<String, Config.Scope> scopeNameToScopeMap,
                              Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
                              Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
                              Map<String, Config.Scope> existingScopeNameToScopeMap, StringBuilder errorLogs) {
        Callable<Void> callable = () -> {
            configResource.persistScopes( accountId,appRef, scopeNameToScopeMap, existingConfigRuleKeyToRulesMap,
                    scopeNameToRuleConfigKeyMap,existingScopeNameToScopeMap, errorLogs);
            return null;
        };
        // As in persistRules, impersonation follows appRef's account and accountId is passed
        // through to the delegate unchanged.
        Principal overridePrincipal = PrincipalFactory.createRootAndImpersonate(appRef.getAccountId());
        impersonateIfNecessary(callable,overridePrincipal);
    }

    @Override
    @MdsRequestContext
    public void deleteAllDataOfApp(CommonModel.ObjectReference appRef){
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
               configResource.deleteAllDataOfApp(appRef);
                return null;
            }
        };
        // The app's data is deleted as root impersonating the app's account, read from appRef.
        impersonateIfNecessary(callable,PrincipalFactory.createRootAndImpersonate(appRef.getAccountId()));
    }
}
