/*
 * Covers the "healthRules" service: creating, updating, deleting and fetching health rules,
 * setting policy processing, reading evaluation events, status and runtime state, and parsing
 * condition expressions. Several methods take an application name and first resolve it to a
 * numeric id through a shared ApplicationUiServiceClient, then append that id to the request path.
 * Each call goes through the inherited readGetUrl or readPostUrl, and the returned object is cast
 * to the type of the instance passed as the last argument.
 */
package com.appdynamics.restuiserviceclient.alertRespond;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ClientFactoryNew;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.ui.common.api.health.CurrentEvaluationStatus;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.HealthRuleConditionExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyRuntimeState;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;

public class HealthRulesUiServiceClient extends AControllerRestServiceClient {

	/**
	 * Resolves names to ids. It is obtained once from ClientFactoryNew with the same
	 * ControllerInfo, and every name-based method here reuses it.
	 */
	private final ApplicationUiServiceClient applicationUiServiceClient;
	
	public HealthRulesUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
		applicationUiServiceClient = ClientFactoryNew.getClient(ApplicationUiServiceClient.class, controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "healthRules";
	}
	
	public PolicyTemplate[] getAllHealthRulesForApplication(String applicationName) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
		PolicyTemplate[] policyTemplates = (PolicyTemplate[])
				readGetUrl("getAllHealthRulesForApplication/" + applicationId, new PolicyTemplate[]{});
		// Unlike the other list methods in this class, a null or empty response counts as an
		// error. The method throws a RuntimeException instead of returning null or an empty array.
		if (policyTemplates == null || policyTemplates.length == 0){
			throw new RuntimeException("Health rules entries null or empty for current controller.");
		}
		return policyTemplates;
	}
	
	public PolicyTemplate createHealthRule(PolicyTemplate policyTemplate) {
		PolicyTemplate createdHealthRule = (PolicyTemplate)
				readPostUrl("create", policyTemplate, new PolicyTemplate());
		return createdHealthRule;
	}
	
	public PolicyTemplate updateHealthRule(PolicyTemplate policyTemplate) {
		PolicyTemplate updatedHealthRule = (PolicyTemplate)
				readPostUrl("update", policyTemplate, new PolicyTemplate());
		return updatedHealthRule;
	}
	
	public void deleteHealthRule(long[] healthRuleIds) {
		// The id array is the request body, and null is passed where other calls pass a result
		// instance, so the method returns nothing.
		readPostUrl("delete", healthRuleIds, null);
	}
	
	public PolicyTemplate getHealthRuleById(long healthRuleId) {
		PolicyTemplate healthRule = (PolicyTemplate)
				readGetUrl("getHealthRuleById/" + healthRuleId, new PolicyTemplate());
		return healthRule;
	}
	
	public PolicyTemplate[] getPoliciesFilteredByApplicationType(String applicationName) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
		PolicyTemplate[] policies = (PolicyTemplate[])
				readGetUrl("getPoliciesFilteredByApplicationType/" + applicationId, new PolicyTemplate[]{});
		return policies;
	}
	
	public void setPolicyProcessingEnabledForApplication(boolean enabled, String applicationName) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
		// The flag is appended as a query string, and both body and result instance are null. For
		// example, id 7 with enabled true gives
		// "setPolicyProcessingEnabledForApplication/7?enabled=true".
		readPostUrl("setPolicyProcessingEnabledForApplication/" + applicationId + "?enabled=" + enabled, null, null);
	}
	
	/**
	 * Sends the query scope as a POST body and casts the reply to an EventSummary array.
	 */
	public EventSummary[] getHealthRuleEvaluationEvents(EventQueryScope eventQueryScope) {
		EventSummary[] healthRuleEvaluationEvents = (EventSummary[])
				readPostUrl("getHealthRuleEvaluationEvents", eventQueryScope, new EventSummary[]{});
		return healthRuleEvaluationEvents;
	}
	
	/**
	 * Takes a numeric application id directly instead of a name. It uses the readGetUrl overload
	 * with an extra true argument, as getHealthRuleById does not.
	 */
	public CurrentEvaluationStatus[] getHealthRuleCurrentEvaluationStatus(long applicationId, long healthRuleId) {
		CurrentEvaluationStatus[] currentEvaluationStatuses = (CurrentEvaluationStatus[])
				readGetUrl("getHealthRuleCurrentEvaluationStatus/app/" + applicationId + "/healthRuleID/" + healthRuleId,
						true, new CurrentEvaluationStatus[]{});
		return currentEvaluationStatuses;
	}
	
	public PolicyRuntimeState[] getPolicyRuntimeStateForAllPolicies(String applicationName) {
		long applicationId = applicationUiServiceClient.getApplicationIdByName(applicationName);
		PolicyRuntimeState[] policyRuntimeStates = (PolicyRuntimeState[])
				readGetUrl("getPolicyRuntimeStateForAllPolicies/" + applicationId, new PolicyRuntimeState[]{});
		return policyRuntimeStates;
	}
	
	/**
	 * Chooses the result instance by leaf count, then casts the parsed reply to APolicyCondition.
	 * For example, two leaf conditions give a PolicyBooleanCondition and one gives a
	 * PolicyLeafCondition. If getPolicyLeafConditions() returns null, reading its length throws
	 * NullPointerException.
	 */
	public APolicyCondition getAPolicyConditionTree(HealthRuleConditionExpression healthRuleConditionExpression) {
		APolicyCondition returnAPolicyCondition;
		// Zero leaves also fall through to the leaf-condition branch.
		if (healthRuleConditionExpression.getPolicyLeafConditions().length > 1) {
			returnAPolicyCondition = new PolicyBooleanCondition();
		} else {
			returnAPolicyCondition = new PolicyLeafCondition();
		}
		APolicyCondition aPolicyCondition = (APolicyCondition)
				readPostUrl("parseConditionExpression", healthRuleConditionExpression, returnAPolicyCondition);
		return aPolicyCondition;
	}
}
