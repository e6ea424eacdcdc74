package com.appdynamics.restuiserviceclient.config;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;

/**
 * Client for the controller-wide notification config. No application id is involved.
 */
public class NotificationConfigUiServiceClient extends
		AControllerRestServiceClient {

	public NotificationConfigUiServiceClient(ControllerInfo controllerClient) {
		super(controllerClient);
	}

	@Override
	public String getServiceUrl() {
		return "notificationConfig";
	}

	/**
	 * @return 	NotificationConfig parameters for the controller
	 */
	public NotificationConfig getNotificationConfig() {
		return readGetUrl("get", new NotificationConfig());

	}


	/**
	 * Overwrite the NotificationConfig parameters in the controller with the given value.
	 *
	 * @param notificationConfig NotificationConfig value to store
	 */
	public void setNotificationConfig(NotificationConfig notificationConfig) {
		// Replaces the whole stored config. Read it with getNotificationConfig first and change
		// that copy to keep the other fields.
		readPostUrl("update", notificationConfig, null);
	}


}
