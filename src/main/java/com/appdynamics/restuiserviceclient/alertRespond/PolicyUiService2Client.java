/*
 * Fetches the policy templates of one application from the "policy2" service. Unlike its sibling
 * clients, it passes a Jackson TypeReference for PolicyTemplate[] rather than an empty array, then
 * casts the result.
 */
package com.appdynamics.restuiserviceclient.alertRespond;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;

public class PolicyUiService2Client extends AControllerRestServiceClient {

	public PolicyUiService2Client(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "policy2";
	}
	
	public PolicyTemplate[] getPolicies(Long applicationId) {
		Object object = readGetUrl("policies/" + applicationId, new TypeReference<PolicyTemplate[]>(){});
		return (PolicyTemplate[]) object;
	}
}
