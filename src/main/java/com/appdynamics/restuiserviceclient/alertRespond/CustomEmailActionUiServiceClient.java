/*
 * Wraps two calls under the "emailaction" service segment: a GET that lists custom email action
 * plans and a POST that creates one. Each casts the untyped result of the inherited read helpers
 * to the plan type.
 */
package com.appdynamics.restuiserviceclient.alertRespond;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.CustomEmailActionPlan;

public class CustomEmailActionUiServiceClient extends AControllerRestServiceClient {

	public CustomEmailActionUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl() {
		return "emailaction";
	}
	
	public CustomEmailActionPlan[] getCustomEmailActionPlanList() {
		CustomEmailActionPlan[] customEmailActionPlans = (CustomEmailActionPlan[])
				readGetUrl("getCustomEmailActionPlanList/", new CustomEmailActionPlan[]{});
		return customEmailActionPlans;
	}
	
	public CustomEmailActionPlan createCustomEmailActionPlan(CustomEmailActionPlan customEmailActionPlan) {
		// The parameter is overwritten with the cast POST result. The caller's own reference still
		// points to the object it passed in.
		customEmailActionPlan = (CustomEmailActionPlan) readPostUrl("createCustomEmailActionPlan/", customEmailActionPlan, new CustomEmailActionPlan());
		return customEmailActionPlan;
	}
}
