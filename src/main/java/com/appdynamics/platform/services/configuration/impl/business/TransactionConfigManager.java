package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleEntity;
import com.google.common.collect.Multiset;

import java.util.List;

/**
 *  Configuration manager for TxDetection
 *
 * Provides business logic for Transaction related info CRUD operations
 */
public interface TransactionConfigManager {

    /**
     * Check if given rules exist
     *
     * @param protoRuleIdStrings
     */
    public List<String> getExistingRules(final String... protoRuleIdStrings);

    /**
     * Create new Rule
     *
     * @param rule
     * @param accountReference
     * @param protoAppIdString
     */
    Config.OperationResult createRule(final Config.Rule rule, final CommonModel.ObjectReference accountReference,
            final CommonModel.ObjectReference protoAppIdString);

    /**
     * Delete specified set of rules
     *
     * @param protoRuleIdStrings
     */
    Config.OperationResult deleteRulesInternal(final CommonModel.ObjectReference... protoRuleIdStrings);

    /**
     * Delete specified set of rules
     *
     * @param protoRuleIdStrings
     */
    Config.OperationResult deleteRules(final CommonModel.ObjectReference... protoRuleIdStrings);

    /**
     * Get Rule/Scope association for a given rule
     *
     * @param protoRuleReferenceString
     */
    Config.RuleScopeSummaryMapping getRuleMapping(final CommonModel.ObjectReference protoRuleReferenceString);

    /**
     * Gets shorthand representation for all the rules under an Application
     *
     * @param protoAppReferenceString
     */
    Config.RuleScopeSummaryMappingArr getAllRulesSummary(final CommonModel.ObjectReference protoAppReferenceString);

    /**
     * Get Rule for given id
     *
     * @param protoReference
     */
    Config.Rule getRule(final CommonModel.ObjectReference protoReference);

    /**
     * Update/create (if required) rule-scope mapping for a given tier and set of rules
     *
     * @param protoTierIdString
     * @param protoRuleIdStrings
     */
    Config.OperationResult updateTierRuleMapping(final CommonModel.ObjectReference protoTierIdString,
            final CommonModel.ObjectReference... protoRuleIdStrings);

    /**
     * Returns the rule-scope summaries for rules that apply to the given tier.
     */
    Config.RuleScopeSummaryMappingArr getRulesForTier(final CommonModel.ObjectReference protoTierIdString);

    /**
     * Updates the given Scope
     *
     * @param scope
     * @param appRef
     * @param ruleRefs
     */
    Config.OperationResult updateScope(final Config.Scope scope, final CommonModel.ObjectReference appRef,
            final CommonModel.ObjectReference... ruleRefs);

    /**
     * Summaries of every scope in the application.
     */
    Config.ScopeArr getAllScopesSummary(final CommonModel.ObjectReference protoAppIdString);

    /**
     * For one rule, lists the tiers and scopes it is attached to.
     */
    Config.TierAndScopeSummaryArr getScopesDetailForRule(final CommonModel.ObjectReference protoRuleId);

    /**
     * Returns protobuf rules; getDefaultRulesForAccount below returns the persisted entities
     * instead.
     */
    List<Config.Rule> getDefaultRulesForAccountDeprecated(CommonModel.ObjectReference accountId);

    public List<TxMatchRuleEntity> getDefaultRulesForAccount(CommonModel.ObjectReference accountId);

	/**
     * Create default set of rules for the application
     */
    Config.OperationResult createDefaultRulesForApplication(final Model.Application application);

    /**
     * Account is fully qualified because the auth Model would clash with the imported topology
     * Model.
     */
    Config.OperationResult createDefaultRulesForAccount(final com.appdynamics.platform.services.auth.dto.Model.Account account, List<Config.Rule> rules);

    /**
     * Removes all transaction configuration held for the application.
     */
    void deleteAllDataOfApp(final CommonModel.ObjectReference applicationReference);

    /**
     * Replaces an existing rule, resolved within both the account and the application.
     */
    Config.OperationResult updateRule(final Config.Rule rule, final CommonModel.ObjectReference accountReference,
            final CommonModel.ObjectReference applicationReference);

    /**
     * The Multiset holds one entry per auto-discovery rule, keyed by agent type, so count(type) is
     * that type's total; two rules of one type give count 2.
     */
    Multiset<String> getCountOfAutoDiscoveryRulesByAgentType(CommonModel.ObjectReference applicationABKey, String tierAgentType);

}
