/*
 * Works out which tiers a scope change touches and pushes a version update to those tiers. It also
 * checks that moving a scope into or out of an all-tiers type keeps auto-discovery rule counts
 * within limits. findAffectedTiers compares the old and new include-tier lists, or tags every tier
 * of a created or deleted scope. The notify methods all end in the Collection overload, which
 * calls updateVersionForTiers once with tier-typed references and turns any exception into a
 * FAILURE OperationResult. Rule counting and limit checks are delegated to the injected
 * RuleChangeHandler.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import appdynamics.pb.Config;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.ConfigScopeEntity;
import com.appdynamics.platform.services.resource.common.BaseResource;
import com.google.common.collect.Multiset;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class ScopeChangeHandler extends ConfigEntityChangeHandler {

    /**
     * Used by both validation methods: first to count auto-discovery rules by agent type, then to
     * test those counts against the limit.
     */
    @Inject
    private RuleChangeHandler ruleChangeHandler;

    /**
     * Find affected Tier Ids (impacted through current change in Scope maybe modification/deletion/creation) by comparing old ScopeTierInfo with new ScopeTierInfo
     *
     * @param tiersForOldScope
     * @param tiersForNewScope
     * @return map of affected tier Ids to their impact type (map is never null)
     */
    public Map<String, ConfigEntityChangeHandler.OperationType> findAffectedTiers(Config.ScopeTierInfo tiersForOldScope, Config.ScopeTierInfo tiersForNewScope) {
        // The result is never null; it stays empty when both scopes are null.
        Map<String, ConfigEntityChangeHandler.OperationType> affectedTiersMap = new HashMap<>();
        // When both sides exist, only the include-tier id lists are compared, through
        // scanChangesIntoMap.
        if (tiersForOldScope != null && tiersForNewScope != null) {
            //Compare old Scope with New Scope
            Map<String, ConfigEntityChangeHandler.OperationType> includedTiersChanges = scanChangesIntoMap(getIdListFromObjectSS(tiersForOldScope.getIncludeTiersList()), getIdListFromObjectSS(tiersForNewScope
                    .getIncludeTiersList()));
            affectedTiersMap.putAll(includedTiersChanges);
        } else {
            if (tiersForOldScope == null && tiersForNewScope == null) {
                // With no old and no new scope there is nothing to tag, so the empty map is
                // returned.
                return affectedTiersMap;
            }
            Config.ScopeTierInfo tiersForScope = null;
            ConfigEntityChangeHandler.OperationType operationType;
            // Exactly one side is null here. For example, old null and new including t1 and t2
            // gives {t1=CREATE, t2=CREATE}; old including t3 and new null gives {t3=DELETE}.
            if (tiersForOldScope == null) {//New Scope created
                tiersForScope = tiersForNewScope;
                operationType = ConfigEntityChangeHandler.OperationType.CREATE;
            } else {//old Scope deleted
                tiersForScope = tiersForOldScope;
                operationType = ConfigEntityChangeHandler.OperationType.DELETE;
            }

            List<CommonModel.ObjectShortSummary> tiersList = tiersForScope.getIncludeTiersList();
            for (CommonModel.ObjectShortSummary tier : tiersList) {
                // A tier id that appears twice keeps a single entry, because it is a map key.
                affectedTiersMap.put(tier.getId(), operationType);
            }
        }
        return affectedTiersMap;
    }

    /**
     * Find Tiers affected by the changed Scope and forward notification to those Tiers
     *
     * @param changedScopeRef
     */
    public Config.OperationResult findAndNotifyAffectedTiers(CommonModel.ObjectReference changedScopeRef) {
        // This builder is only used on the failure path; on success the delegate's own result is
        // returned.
        Config.OperationResult.Builder operationResult = Config.OperationResult.newBuilder();
        try {
            //Find tiers associated with changed Scope
            Config.ScopeTierInfo tiersForChangedScope = configResource.getTiersForScope(changedScopeRef);

            // The account id comes from the changed scope's reference, so the tier references are
            // built in that account.
            return notifyAffectedTiers(tiersForChangedScope, changedScopeRef.getAccountId());
        } catch (Exception ex) {
            // An exception from the tier lookup or the notification becomes FAILURE. The exception
            // message is added only when it is non-null.
            operationResult.setResultType(Config.OperationResult.ResultType.FAILURE);
            if (ex.getMessage() != null) {
                operationResult.addMessages(ex.getMessage());
            }
        }
        return operationResult.build();
    }

    public Config.OperationResult notifyAffectedTiers(Config.ScopeTierInfo scopeTierInfo, String accountId) {
        return notifyAffectedTiers(getIdListFromObjectSS(scopeTierInfo.getIncludeTiersList()), accountId);
    }

    public Config.OperationResult notifyAffectedTiers(final Collection<String> affectedTiers, String accountId) {
        Config.OperationResult.Builder operationResult = Config.OperationResult.newBuilder();
        try {
            // All tier ids are wrapped as tier-entity references for the account and updated in
            // one call, so a single exception fails the whole batch.
            updateVersionForTiers(getRefListOfType(TopologyMetadata.TIER_ENTITY_TYPE_ID.getIdString(), accountId, affectedTiers));
            operationResult.setResultType(Config.OperationResult.ResultType.SUCCESS);
        } catch (Exception ex) {
            operationResult.setResultType(Config.OperationResult.ResultType.FAILURE);
            if (ex.getMessage() != null) {
                operationResult.addMessages(ex.getMessage());
            }
        }
        return operationResult.build();
    }

    /**
     * Update versions for affected tiers
     *
     * @param affectedScopeTiersInfo aggregated information about affected scope and involved tier Ids to be notified about that scope
     * @param accountId
     */
    public void notifyAffectedTiersForScopes(List<Config.ScopeTierInfo> affectedScopeTiersInfo, String accountId) {
        // Each call returns its own OperationResult, which is not collected here, and a failure
        // for one scope does not stop the remaining scopes.
        for (Config.ScopeTierInfo scopeTierInfo: affectedScopeTiersInfo) {
            notifyAffectedTiers(scopeTierInfo, accountId);
        }
    }

    /*
     * Validate count of auto-discovery rules wrt scopes
    */
    protected boolean validateScopesOfTypeAll(List<ConfigScopeEntity> scopeEntityList, Config.OperationResult.Builder operationResult, ConfigEntityChangeHandler.OperationType operationType, String agentType) {
    	// Counts auto-discovery rules across the given scope entities, restricted to the requested
    	// agent type.
    	Multiset<String> countOfAutoDiscoveryRulesByAgentType = ruleChangeHandler.getCountOfAutoDiscoveryRulesByAgentType(scopeEntityList, agentType);
        return ruleChangeHandler.isRuleSetSizeValid(countOfAutoDiscoveryRulesByAgentType, operationResult, operationType, agentType);
    }

    /*
     * Get Rule List for scope. If the scope us being updated to be of type ALL from non-ALL or vice versa
     * then validate that changing the scope type does not exceed limit on auto-discovery rules
    */
    protected boolean validateScopeUpdateOfTypeAll(List<ConfigScopeEntity> scopeEntityList, Config.Scope currentScope, Config.Scope updatedScope, Config.OperationResult.Builder operationResult) {
        boolean isOldScopeTypeAll = isScopeTypeAll(currentScope.getType());
        boolean isUpdatedScopeTypeAll = isScopeTypeAll(updatedScope.getType());

        // If the scope stays on the same side of all versus selected, its rules' reach does not
        // grow or shrink in that sense, so no count check runs. For example, ALL_TIERS_IN_APP to
        // ALL_TIERS_IN_APP_EXCEPT returns true.
        if ((isOldScopeTypeAll && isUpdatedScopeTypeAll) || (!isOldScopeTypeAll && !isUpdatedScopeTypeAll)) {
            return true;
        }

        // Passes a null agent type, unlike validateScopesOfTypeAll, because each rule's own agent
        // type is supplied later in the loop.
        Multiset<String> autoRuleCountByAgentType = ruleChangeHandler.getCountOfAutoDiscoveryRulesByAgentType(scopeEntityList, null);
        ConfigEntityChangeHandler.OperationType operationType;

        // Leaving an all-tiers type is checked as a DELETE. Entering one is checked as a CREATE.
        if (isOldScopeTypeAll && !isUpdatedScopeTypeAll) {
            operationType = ConfigEntityChangeHandler.OperationType.DELETE;
        } else {
            operationType = ConfigEntityChangeHandler.OperationType.CREATE;
        }

        // The rules are read from the current scope, so it is the scope's existing rules that are
        // checked against the changed type.
        Config.RuleArr rules = configResource.getRulesDetailForScope(BaseResource.convertObjectSummaryToObjectRef(currentScope.getSummary()));
        if (rules.getRulesCount() > 0) {
            List<Config.Rule> rulesList = rules.getRulesList();
            for (Config.Rule rule : rulesList) {
                // Only auto-discovery rules are checked, and the first one that fails the limit
                // returns false at once.
                if (ruleChangeHandler.isAutoDiscoveryRule(rule)) {
                    if (!ruleChangeHandler.isRuleSetSizeValid(autoRuleCountByAgentType, operationResult, operationType, rule.getAgentType())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Both ALL_TIERS_IN_APP and ALL_TIERS_IN_APP_EXCEPT count as all-tiers. SELECTED_TIERS and any
     * other value count as not all-tiers. A null type throws NullPointerException from the switch.
     */
    protected boolean isScopeTypeAll(Config.Scope.Type type) {
        switch (type) {
        case ALL_TIERS_IN_APP:
            return true;
        case ALL_TIERS_IN_APP_EXCEPT:
            return true;
        case SELECTED_TIERS:
            return false;
        default:
            return false;
        }
    }
}
