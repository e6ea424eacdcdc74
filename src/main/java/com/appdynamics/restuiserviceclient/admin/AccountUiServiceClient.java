/*
 * Reads and writes the account's notification settings through the "account" service:
 * setNotificationConfig posts the whole config to the notificationConfig path and drops the reply,
 * and getNotificationConfig fetches the config from that same path.
 */
package com.appdynamics.restuiserviceclient.admin;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;

public class AccountUiServiceClient extends AControllerRestServiceClient {

    public AccountUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "account";
    }

    public void setNotificationConfig(NotificationConfig config) {
        readPostUrl("notificationConfig", config, null);
    }

    public NotificationConfig getNotificationConfig() {
        return readGetUrl("notificationConfig", new NotificationConfig());
    }

}
