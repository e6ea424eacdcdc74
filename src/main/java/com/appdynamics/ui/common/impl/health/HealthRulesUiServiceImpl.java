/*
 * Exposes health rule operations to the UI by passing each call to the policy manager taken from
 * the service locator. The event manager is used only for evaluation events. Except for
 * getHealthRuleCurrentEvaluationStatus, every method returns the manager's answer unchanged. That
 * one method flattens the rule's runtime states into one status per affected entity and looks up
 * each entity's name. Manager failures pass straight through as ServerException.
 */
package com.appdynamics.ui.common.impl.health;

import com.appdynamics.ui.common.api.health.CurrentEvaluationStatus;
import com.appdynamics.ui.common.api.health.HealthRulesUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.AffectedEntityState;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyRuntimeState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Health rules (policies) of an application: created, changed, deleted and read through the
 * policy manager, the store the controller's REST API reads as well.
 */
public class HealthRulesUiServiceImpl extends AUiService implements HealthRulesUiService {

    @Override
    public PolicyTemplate createHealthRule(PolicyTemplate policyTemplate) throws ServerException {
        return getPolicyManager().createPolicy(policyTemplate);
    }

    @Override
    public PolicyTemplate updateHealthRule(PolicyTemplate policyTemplate) throws ServerException {
        return getPolicyManager().updateRule(policyTemplate);
    }

    @Override
    public void deleteHealthRule(long[] policyTemplateIdList) throws ServerException {
        // All the ids go to the manager as given, in one call.
        getPolicyManager().deletePolicies(policyTemplateIdList);
    }

    @Override
    public PolicyTemplate getHealthRuleById(long healthRuleId) throws ServerException {
        return getPolicyManager().getPolicyById(healthRuleId);
    }

    @Override
    public PolicyTemplate[] getAllHealthRulesForApplication(long applicationId) throws ServerException {
        return getPolicyManager().getAllPoliciesForApplication(applicationId);
    }

    @Override
    public PolicyTemplate[] getPoliciesFilteredByApplicationType(long applicationId) throws ServerException {
        return getPolicyManager().getPoliciesFilteredByApplicationType(applicationId);
    }

    @Override
    public void setPolicyProcessingEnabledForApplication(boolean enabled, long applicationId) throws ServerException {
        // The manager takes the application id first and the flag second, the reverse of this
        // method's parameters.
        getPolicyManager().setPolicyProcessingEnabledForApplication(applicationId, enabled);
    }

    @Override
    public EventSummary[] getHealthRuleEvaluationEvents(EventQueryScope eventQuery) throws ServerException {
        // Evaluation events come from the event manager, not the policy manager; the query scope
        // is passed on unchanged.
        return getUIServiceLocator().getEventManager().getEventSummaries(eventQuery);
    }

    /**
     * One status per entity the rule evaluates, with the health the rule's runtime state holds for
     * it.
     */
    @Override
    public CurrentEvaluationStatus[] getHealthRuleCurrentEvaluationStatus(long applicationId, long healthRuleId)
            throws ServerException {
        List<CurrentEvaluationStatus> statuses = new ArrayList<CurrentEvaluationStatus>();
        // Runtime states are read by the rule id alone.
        PolicyRuntimeState[] states = getPolicyManager().getPolicyRuntimeStateForPolicies(healthRuleId);
        // A null array, a null state or a state without affected entities adds nothing. A rule
        // without runtime state therefore gives an empty array rather than null.
        if (states != null) {
            for (PolicyRuntimeState state : states) {
                if (state == null || state.getAffectedEntityStates() == null) {
                    continue;
                }
                for (AffectedEntityState entityState : state.getAffectedEntityStates()) {
                    EntityDefinition entity = entityState.getAffectedEntity();
                    CurrentEvaluationStatus status = new CurrentEvaluationStatus();
                    // An affected entity without a definition still gets a status, carrying only
                    // the health.
                    if (entity != null) {
                        status.setEntityId(entity.getEntityId());
                        status.setEntityType(entity.getEntityType());
                        status.setEntityName(getEntityName(entity));
                    }
                    status.setPerformanceState(entityState.getHealth());
                    statuses.add(status);
                }
            }
        }
        // The statuses keep the order of the states, and of the entities within each state.
        return statuses.toArray(new CurrentEvaluationStatus[statuses.size()]);
    }

    @Override
    public PolicyRuntimeState[] getPolicyRuntimeStateForAllPolicies(long applicationId) throws ServerException {
        return getPolicyManager().getPolicyRuntimeStateForAllPolicies(applicationId);
    }

    @Override
    public APolicyCondition parsePolicyConditionExpression(HealthRuleConditionExpression conditionExpressionQuery)
            throws ServerException {
        return getPolicyManager().parsePolicyConditionExpression(conditionExpressionQuery);
    }

    private IPolicyManager getPolicyManager() {
        // Looked up on every call rather than held in a field.
        return getUIServiceLocator().getPolicyManager();
    }
}
