/*
 * Reads every metric baseline for one application from the controller's baselines service and
 * treats a null or empty answer as an error.
 */
package com.appdynamics.restuiserviceclient.common;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;

/**
 * Fetch Metric Baselines defined for an application
 * 
 * 
 */

public class BaselineUiServiceClient extends AControllerRestServiceClient {

	public BaselineUiServiceClient(ControllerInfo c) {
		super(c);
	}

	@Override
	public String getServiceUrl() {
		return "baselines";
	}

	/**
	 * The application ID is appended as a path segment, so an ID of 42 requests
	 * "getAllBaselines/42".
	 */
	public MetricBaseline[] getAllBaselines(long applicationId) {
		MetricBaseline[] defaultReturnValue = new MetricBaseline[0];
		MetricBaseline[] baselines = readGetUrl("getAllBaselines/"
				+ String.valueOf(applicationId), defaultReturnValue);
		// Callers never receive an empty array: both null and zero-length results raise a
		// RuntimeException.
		if (baselines == null || baselines.length == 0) {
			throw new RuntimeException(
					"Metric Baseline entries null or empty for current controller.");
		} else {
			return baselines;
		}
	}
}
