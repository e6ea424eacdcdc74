/*
 * Defines the configuration service's operations on rules and scopes, addressed by object
 * references to rules, scopes, tiers, applications and accounts. Writes mostly return a
 * Config.OperationResult, while reads return protobuf summaries, arrays or a tier's version. Rules
 * are created against a scope and an application, scopes against an application and a set of
 * tiers, and tiers also carry a direct rule mapping. Bulk import enters through the
 * container-based default method, which unpacks into the map-based persistImportedMDSConfigData,
 * and persistRules and persistScopes import only rules or only scopes.
 */
package com.appdynamics.platform.services.config;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.config.model.ConfigRuleNaturalKey;
import com.appdynamics.platform.services.config.model.TransactionConfigImportDataContainer;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ConfigResource {
    Config.OperationResult createRule(Config.Rule rule, CommonModel.ObjectReference scopeRef, CommonModel.ObjectReference appRef);

    Config.OperationResult updateRule(Config.Rule rule, CommonModel.ObjectReference scopeRef, CommonModel.ObjectReference appRef);

    /**
     * The varargs parameters here and in the delete and mapping calls below accept zero, one or
     * many references, or an array.
     */
    Config.OperationResult deleteRules(CommonModel.ObjectReference... rules);

    Config.OperationResult deleteRulesInternal(CommonModel.ObjectReference... rules);

    Config.RuleScopeSummaryMapping getRuleMapping(CommonModel.ObjectReference rule);

    Config.RuleScopeSummaryMappingArr getAllRulesSummary(CommonModel.ObjectReference app);

    /**
     * Associates the listed rules with one tier, so several rules can be mapped in a single call.
     */
    Config.OperationResult updateTierRuleMapping(CommonModel.ObjectReference tier, CommonModel.ObjectReference... rules);

    Config.RuleScopeSummaryMappingArr getRulesForTier(CommonModel.ObjectReference tier);

    /**
     * Tiers come last as varargs, so a scope can be created or updated with any number of tiers,
     * including none.
     */
    Config.OperationResult createScope(Config.Scope parameter, CommonModel.ObjectReference app, CommonModel.ObjectReference... tiers);

    Config.OperationResult updateScope(Config.Scope parameter, CommonModel.ObjectReference app, CommonModel.ObjectReference... tiers);

    Config.OperationResult deleteScopes(CommonModel.ObjectReference... scopes);

    Config.OperationResult deleteScopesInternal(CommonModel.ObjectReference... scopes);

    Config.Scope getScope(CommonModel.ObjectReference scope);

    Config.ScopeTierInfo getTiersForScope(CommonModel.ObjectReference scope);

    Config.ScopeArr getAllScopesSummary(CommonModel.ObjectReference app);

    Config.RuleArr getRulesDetailForScope(CommonModel.ObjectReference scope);

    Config.TierAndScopeSummaryArr getScopesDetailForRule(CommonModel.ObjectReference rule);

    /**
     * Returns a plain List of rules, the same type createDefaultRulesForAccount takes, so one
     * account's defaults can be passed straight into it.
     */
    List<Config.Rule> getDefaultRulesForAccount(CommonModel.ObjectReference account);

    Config.OperationResult createDefaultRulesForApplication(Model.Application app);

    /**
     * The account type is written fully qualified because the imported name Model already refers
     * to the topology DTO class.
     */
    Config.OperationResult createDefaultRulesForAccount(com.appdynamics.platform.services.auth.dto.Model.Account account, List<Config.Rule> defaultRules);

    Config.OperationResult updateVersionForTiers(List<CommonModel.ObjectReference> tiers);

    /**
     * Returns a boxed Long for one tier reference, the single-tier counterpart of
     * updateVersionForTiers.
     */
    Long getVersionForTier(CommonModel.ObjectReference tiers);

    /**
     * By default the container's maps and log are handed to the map based import below.
     */
    default void persistImportedMDSConfigData(TransactionConfigImportDataContainer transactionConfigImportDataContainer) {
        // Argument order matters: the rules-to-import and existing-rules maps share a type, as do
        // the two scope maps, so swapped arguments would still compile. The container's own
        // StringBuilder is passed, so messages appended during import are readable afterwards
        // through its getLogMessage.
        persistImportedMDSConfigData(transactionConfigImportDataContainer.getAppRef(),
                transactionConfigImportDataContainer.getRuleConfigKeyToRuleMap(),
                transactionConfigImportDataContainer.getExistingRulesMap(),
                transactionConfigImportDataContainer.getScopeNameToScopeMap(),
                transactionConfigImportDataContainer.getExistingScopeNameToScopeMap(),
                transactionConfigImportDataContainer.getScopeNameToRuleConfigKeyMap(),
                transactionConfigImportDataContainer.getLogMessage());
    }

    /**
     * Imports rules and scopes for the application, given the rules and scopes it already has.
     * Messages about failed creations are appended to errorLogs.
     */
    void persistImportedMDSConfigData(CommonModel.ObjectReference appRef,
                                      Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRuleMap,
                                      Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
                                      Map<String, Config.Scope> scopeNameToScopeMap,
                                      Map<String, Config.Scope> existingScopeNameToScopeMap,
                                      Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
                                      StringBuilder errorLogs);

    /**
     * Imports rules only. Created rules are recorded in existingConfigRuleKeyToRulesMap.
     */
    void persistRules(String accountId, CommonModel.ObjectReference appRef,
                      Map<ConfigRuleNaturalKey, Config.Rule> configRuleKeyToRulesMap,
                      Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
                      StringBuilder errorLogs);

    /**
     * Imports scopes only, linking each to the existing rules listed for it.
     */
    void persistScopes(String accountId, CommonModel.ObjectReference appRef,
                       Map<String, Config.Scope> scopeNameToScopeMap,
                       Map<ConfigRuleNaturalKey, Config.Rule> existingConfigRuleKeyToRulesMap,
                       Map<String, Collection<ConfigRuleNaturalKey>> scopeNameToRuleConfigKeyMap,
                       Map<String, Config.Scope> existingScopeNameToScopeMap,
                       StringBuilder errorLogs);

    /**
     * Takes only the application reference; everything it removes is chosen by the implementation.
     */
    void deleteAllDataOfApp(CommonModel.ObjectReference appRef);
}
