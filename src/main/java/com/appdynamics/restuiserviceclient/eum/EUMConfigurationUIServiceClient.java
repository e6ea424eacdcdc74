/*
 * A controller REST client fixed to the "eumConfigurationUiService" service path. All other
 * behaviour is inherited from AControllerRestServiceClient and works against the given
 * ControllerInfo.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

/**
 * Client for the "eumConfigurationUiService" service.
 */
public class EUMConfigurationUIServiceClient extends AControllerRestServiceClient {

    public EUMConfigurationUIServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "eumConfigurationUiService";
    }
}
