/*
 * Wraps the "policy" service. It reads list-view data for policies, actions and action
 * suppressions by application id, and creates, updates, deletes and toggles EventReactor policies.
 * It also creates and deletes actions and creates and deletes suppression windows. Each call goes
 * through the inherited readGetUrl or readPostUrl and casts the result to the type of the instance
 * passed in.
 */
package com.appdynamics.restuiserviceclient.alertRespond;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.policy.PolicyListViewData;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.ThreadDumpAction;

public class PolicyUiServiceClient extends AControllerRestServiceClient {

	public PolicyUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "policy";
	}
	
	/**
	 * This and the next two methods use the readGetUrl overload with true and all cast to
	 * PolicyListViewData, differing only in path.
	 */
	public PolicyListViewData getPolicyListViewData(long applicationId) {
		PolicyListViewData policyListViewData = (PolicyListViewData)
				readGetUrl("getPolicyListViewData/" + applicationId, true, new PolicyListViewData());
		return policyListViewData;
	}
	
	public PolicyListViewData getActionsListViewData(long applicationId) {
		PolicyListViewData policyListViewData = (PolicyListViewData)
				readGetUrl("getActionsListViewData/" + applicationId, true, new PolicyListViewData());
		return policyListViewData;
	}
	
	public PolicyListViewData getActionSuppressionListViewData(long applicationId) {
		PolicyListViewData policyListViewData = (PolicyListViewData)
				readGetUrl("getActionSuppressionListViewData/" + applicationId, true, new PolicyListViewData());
		return policyListViewData;
	}
	
	public EventReactor getPolicy(long applicationId, long policyId) {
		EventReactor policy = (EventReactor)
				readGetUrl("get/" + applicationId + "/" + policyId, new EventReactor());
		return policy;
	}
	
	public EventReactor createPolicy(EventReactor policy) {
		EventReactor createdPolicy = (EventReactor)
				readPostUrl("create", policy, new EventReactor());
		return createdPolicy;
	}
	
	public EventReactor updatePolicy(EventReactor policy) {
		EventReactor updatedPolicy = (EventReactor)
				readPostUrl("update", policy, new EventReactor());
		return updatedPolicy;
	}
	
	public void deletePolicies(long[] policyIds) {
		readPostUrl("delete", policyIds, null);
	}
	
	/**
	 * The status goes into the path ("setStatus/true" or "setStatus/false") and the id array into
	 * the body.
	 */
	public void setStatus(long[] policyIds, boolean status) {
		readPostUrl("setStatus/" + status, policyIds, null);
	}
	
	/**
	 * This method and createThreadDumpAction post to the same "createActions" path and differ only
	 * in result instance. The cast type must match what the reply holds, or a ClassCastException
	 * is thrown.
	 */
	public EmailAction createActions(Action policy) {
		EmailAction emailAction = (EmailAction)
				readPostUrl("createActions", policy, new EmailAction());
		return emailAction;
	}
	
	public ThreadDumpAction createThreadDumpAction(Action policy) {
		ThreadDumpAction threadDumpAction = (ThreadDumpAction)
				readPostUrl("createActions", policy, new ThreadDumpAction());
		return threadDumpAction;
	}
	
	public void deleteActions(long[] policyIds) {
		readPostUrl("deleteActions", policyIds, null);
	}
	
	public void createActionSuppression(ActionSuppressionWindow actionSuppressionWindow) {
		readPostUrl("createActionSuppression", actionSuppressionWindow, null);
	}
	
	public void deleteActionSuppressionFromId(long appId, long policyId) {
		// Both ids travel in the path, and the body is null.
		readPostUrl("deleteActionSuppressionFromId/" + appId + "/" + policyId, null, null);
	}
}
