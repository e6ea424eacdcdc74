/*
 * A controller REST client fixed to the "allApplications" service path. All other behaviour is
 * inherited from AControllerRestServiceClient and works against the given ControllerInfo.
 */
package com.appdynamics.restuiserviceclient.components;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;

/**
 * Client for the "allApplications" service.
 */
public class AllApplicationsUiServiceClient extends AControllerRestServiceClient {

    public AllApplicationsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "allApplications";
    }
}
