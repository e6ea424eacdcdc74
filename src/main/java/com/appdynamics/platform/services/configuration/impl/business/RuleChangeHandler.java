package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigRuleEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.txdetection.TxMatchRuleEntity;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Singleton
public class RuleChangeHandler extends ConfigEntityChangeHandler {


    /**
     * Tier ids become tier-type references under accountId before the version update. The result
     * is always SUCCESS; nothing from updateVersionForTiers is inspected.
     */
    public Config.OperationResult notifyTiers(List<String> affectedTiers, String accountId) {
        updateVersionForTiers(getRefListOfType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString(), accountId, affectedTiers));
        return Config.OperationResult.newBuilder()
                .setResultType(Config.OperationResult.ResultType.SUCCESS)
                .build();
    }


    /**
     * Collects the tier id of every tier/scope pair returned for the rule. Entries lacking a tier
     * summary or an id, or with an empty id, are skipped. A tier listed more than once is kept
     * each time.
     */
    public List<String> findAffectedTiers(CommonModel.ObjectReference ruleRef) {

        Config.TierAndScopeSummaryArr tierAndScopeSummaryArr = configResource.getScopesDetailForRule(ruleRef);

        List<Config.TierAndScopeSummary> tierAndScopeSummaryList = tierAndScopeSummaryArr.getTierAndScopeSummaryList();
        List<String> tierIdList = new ArrayList<String>();
        for (Config.TierAndScopeSummary tierAndScopeSummary : tierAndScopeSummaryList) {
            if (tierAndScopeSummary.hasTierSummary() && tierAndScopeSummary.getTierSummary().hasId()) {
                String tierId = tierAndScopeSummary.getTierSummary().getId();
                if ((tierId != null) && !tierId.isEmpty()) {
                    tierIdList.add(tierId);
                }
            }
        }

        return tierIdList;
    }


    /**
     * Validates the number of auto-rules that each of the tiers in affectedTiersMap will have after the given
     * operation. Existing auto-rules are fetched by the service using the tier id and combined with the pending
     * changes recorded in ongoingRuleChangesMap. For every tier that passes, the agent type is recorded in
     * ongoingRuleChangesMap.
     *
     * @param ongoingRuleChangesMap pending auto-rule changes per tier id, by agent type
     * @param affectedTiersMap operation per affected tier id
     * @param agentType  if agent type is provided, check is restricted to agent type
     * @param accountId account of the tiers
     * @return ids of the tiers that failed the validation
     */
    public List<String> validateIfAllTiersHaveOneAutoRule(Map<String, Multiset<String>> ongoingRuleChangesMap,
                                                          Map<String, OperationType> affectedTiersMap,
                                                                 String agentType, String accountId) {
        // Tiers that no longer resolve, or whose type differs from agentType, are skipped and
        // never reported as failed.
        List<String> failedTiers = new ArrayList<String>();

        Set<Map.Entry<String, OperationType>> entrySet = affectedTiersMap.entrySet();
        CommonModel.ObjectReference tierRef;
        for (Map.Entry<String, OperationType> entry : entrySet) {
            tierRef = ReferenceFactory.createTierObjectReference(entry.getKey(), accountId);

            Model.Tier tier = tierResource.get(tierRef);

            if (tier == null) {
                continue;
            }

            // If the tier type does not match and agentType is provided, skip to the next tier
            if (agentType != null && !tier.getType().name().equals(agentType)) {
                continue;
            }

            Config.RuleScopeSummaryMappingArr existingAutoRules = configResource.getRulesForTier(tierRef);

            // The map carries pending changes across tiers and calls of one batch. tierRef.getId()
            // equals the map key, since the reference was built from it.
            Multiset<String> agentTypeSet = ongoingRuleChangesMap.get(tierRef.getId());
            int changedSize = 0;
            if (agentTypeSet != null) {
                // Only pending changes of this agent type count. With agentType null, these are
                // the changes recorded under null.
                changedSize = agentTypeSet.count(agentType);
            }

            if (!checkIfAutoRuleSizeIsValid(changedSize, existingAutoRules, agentType, entry.getValue())) {
                failedTiers.add(entry.getKey());
            } else {
                // A passing tier records one more pending change for agentType, so later tiers or
                // calls in the batch see it in changedSize. Failed tiers are not recorded, and the
                // map is modified in place.
                if (agentTypeSet == null) {
                    agentTypeSet = HashMultiset.create();
                }

                agentTypeSet.add(agentType);
                ongoingRuleChangesMap.put(entry.getKey(), agentTypeSet);
            }
        }
        return failedTiers;
    }


    /**
     * Same check as the map overload, except that one operationType applies to every tier in the
     * list.
     */
    public List<String> validateIfAllTiersHaveOneAutoRule(Map<String, Multiset<String>> ongoingRuleChangesMap,
                                                          List<String> affectedTiers,
                                                          String agentType, String accountId, OperationType operationType) {
        List<String> failedTiers = new ArrayList<String>();

        CommonModel.ObjectReference tierRef;
        for (String affectedTier : affectedTiers) {
            tierRef = ReferenceFactory.createTierObjectReference(affectedTier, accountId);

            Model.Tier tier = tierResource.get(tierRef);
            if (tier == null) {
                continue;
            }

            // If the tier type does not match and agentType is provided, skip to the next tier
            if (agentType != null && !tier.getType().name().equals(agentType)) {
                continue;
            }

            Config.RuleScopeSummaryMappingArr existingAutoRules = configResource.getRulesForTier(tierRef);

            Multiset<String> agentTypeSet = ongoingRuleChangesMap.get(tierRef.getId());
            int changedSize = 0;
            if (agentTypeSet != null) {
                changedSize = agentTypeSet.count(agentType);
            }

            if (!checkIfAutoRuleSizeIsValid(changedSize, existingAutoRules, agentType, operationType)) {
                failedTiers.add(affectedTier);
            } else {
                if (agentTypeSet == null) {
                    agentTypeSet = HashMultiset.create();
                }

                agentTypeSet.add(agentType);
                ongoingRuleChangesMap.put(affectedTier, agentTypeSet);
            }
        }
        return failedTiers;
    }

    /**
     * This method takes as an argument:
     * 1. the number of new changes which result from the rule-modification operation under question.
     * 2. existing rules for the tier
     * and checks whether the resulting number of auto-rules for the tier is valid for the operation.
     * @param changedSize
     * @param existingAutoRules - effective rules for tier under question
     * @param agentType
     * @param operationType
     * @return
     */
    public boolean checkIfAutoRuleSizeIsValid(int changedSize, Config.RuleScopeSummaryMappingArr existingAutoRules,
                                              String agentType, OperationType operationType) {
        // With agentType null, auto rules of every agent type are counted together.
        List<Config.Rule> autoRuleList = getAutoRules(existingAutoRules, agentType);

        int autoRuleListSize = autoRuleList.size();
        int autoRuleSize = 0;

        autoRuleSize += autoRuleListSize;


        // The limit itself lives in sizeViolated. This method only supplies the existing auto-rule
        // count and the pending change count.
        if (sizeViolated(changedSize, autoRuleSize, operationType)) {
            return false;
        }
        return true;
    }

    /**
     * Retrieves rules of types AUTO for a given agentType and returns the corresponding Rules in a list.
     * If agentType is null then the check is not performed.
     *
     * @param existingAutoRules - ALL rules existing for this tier
     * @param agentType
     * @return
     */
    private List<Config.Rule> getAutoRules(Config.RuleScopeSummaryMappingArr existingAutoRules, String agentType) {
        List<Config.Rule> autoRuleList = new ArrayList<Config.Rule>();

        List<Config.RuleScopeSummaryMapping> ruleScopeSummaryMappingsList = existingAutoRules.getRuleScopeSummaryMappingsList();
        for (Config.RuleScopeSummaryMapping ruleScopeSummaryMapping : ruleScopeSummaryMappingsList) {
            Config.Rule rule = ruleScopeSummaryMapping.getRule();
            if (isAutoDiscoveryRule(rule)) {
                // A null agentType matches rules of every agent type.
                if (agentType == null || agentType.equals(rule.getAgentType())) {
                    autoRuleList.add(rule);
                }
            }
        }

        return autoRuleList;
    }


    public boolean isAutoDiscoveryRule(Config.Rule rule) {
        return rule.hasTxMatchRule() && isAutoDiscoveryRule(rule.getTxMatchRule());
    }

    public boolean isAutoDiscoveryRule(Config.TxMatchRule txMatchRule) {

        // An unset type never counts as auto-discovery, whatever the field's default value is.
        if (txMatchRule.hasType()) {
            return Config.TxMatchRule.Type.AUTOMATIC_DISCOVERY.equals(txMatchRule.getType());
        }
        return false;
    }

    public boolean isAutoDiscoveryRule(ConfigRuleEntity existingRuleEntity) {
        // Null, and entities other than TxMatchRuleEntity, are never auto-discovery rules.
        if (existingRuleEntity != null) {
            if (existingRuleEntity instanceof TxMatchRuleEntity) {
                TxMatchRuleEntity txMatchRuleEntity = (TxMatchRuleEntity) existingRuleEntity;
                return isAutoDiscoveryRule(txMatchRuleEntity.getTxMatchRule());
            }
        }
        return false;
    }

    private String getFailureMessageForAgentTypes(String prefix, List<String> agentTypes) {
        // Example: prefix "Missing:" with ["a", "b"] gives "Missing: a b". An empty list gives the
        // prefix alone.
        StringBuilder builder = new StringBuilder(prefix);
        for (String agentType : agentTypes) {
            builder.append(" ");
            builder.append(agentType);
        }

        return builder.toString();
    }


    /**
     * Check if the rule set size, after the changes have been applied, is valid.
     * The rule set size is invalid if the size is violated for any agent type considered.
     *
     * @param autoRuleCountByAgentType count of auto rules before the changes looked up in the format (agentType, count)
     * @param operationResult
     * @param operationType create or delete
     * @param agentType the agentType the rules are being created for, null otherwise
     * @return true if the rule set size is valid else false
     */
    protected boolean isRuleSetSizeValid(Multiset<String> autoRuleCountByAgentType, Config.OperationResult.Builder operationResult,
                                              OperationType operationType, String agentType) {
        // Only agent types with a nonzero count appear as entries. A type whose count has dropped
        // to zero is therefore not checked here.
        Set<Multiset.Entry<String>> entries = autoRuleCountByAgentType.entrySet();

        List<String> failedRules = new ArrayList<String>();
        for (Multiset.Entry<String> entry : entries) {
            // Passes 0 as changedSize, so the decision rests on the multiset counts alone. All
            // failing types are collected before one failure message is set.
            if ((agentType == null || agentType.equals(entry.getElement())) &&
                    sizeViolated(0, entry.getCount(), operationType)) {
                failedRules.add(entry.getElement());
            }

        }
        if (failedRules.size() > 0) {
            OperationResultHelper.setFailure(operationResult,
                    getFailureMessageForAgentTypes("There should be at least one auto rule per agent type in Scope of type ALL/All_Except. Missing for agent types:", failedRules));
            return false;
        }
        return true;
    }

    /**
     * Get the count of auto-discovery rules for the given scopes by agent type. If the agent type is
     * not null, count will be limited to rules of the agent type. If the agent type is null, count will be returned for
     * all the agent types with auto-discovery rules.
     *
     * @param scopeEntityList
     * @param agentType
     * @return count of the auto-discovery rules with agent type as the key
     */
    protected Multiset<String> getCountOfAutoDiscoveryRulesByAgentType(List<ConfigScopeEntity> scopeEntityList, String agentType) {

        // Each scope is queried on its own, so a rule returned for two scopes is counted twice.
        Multiset<String> autoRuleCountByAgentType = HashMultiset.create();
        for (ConfigScopeEntity scopeEntity : scopeEntityList) {

            Config.RuleArr rules = configResource.getRulesDetailForScope(ReferenceFactory.createScopeObjectReference(scopeEntity.getId().getIdString(), scopeEntity.getAccountId().getIdString()));

            List<Config.Rule> rulesList = rules.getRulesList();
            Iterator<Config.Rule> itr = rulesList.iterator();

            while (itr.hasNext()) {
                Config.Rule rule = itr.next();
                if (isAutoDiscoveryRule(rule)) {
                    if (agentType == null || agentType.equals(rule.getAgentType())) {
                        // Keyed by the rule's own agent type, which equals agentType whenever one
                        // is given.
                        autoRuleCountByAgentType.add(rule.getAgentType());
                    }
                }
            }
        }
        return autoRuleCountByAgentType;
    }


    /**
     * Updates the count of auto rules by agent type for the given rule and operation
     * @param rule : rule object
     * @param autoRuleCountByAgentType  : autoRuleCount to be modified
     * @param agentType : if null, includes all agents
     * @param operationType : for create or if delete for delete
     */
    protected void computeAutoRulesCount(Config.Rule rule, Multiset<String> autoRuleCountByAgentType,
                                            String agentType, OperationType operationType) {
        // Non-auto rules, and rules of another agent type, leave the counts untouched.
        if (isAutoDiscoveryRule(rule) && (agentType == null || agentType.equals(rule.getAgentType()))) {
            switch (operationType) {
                case CREATE :
                    autoRuleCountByAgentType.add(rule.getAgentType());
                    break;
                case DELETE :
                    // Removes one occurrence. If the agent type has no count left, nothing
                    // changes, so counts never go below zero.
                    autoRuleCountByAgentType.remove(rule.getAgentType());
                    break;
                // Any other operation type leaves the counts unchanged.
                default:
                    break;
            }
        }
    }
}
