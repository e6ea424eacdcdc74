/*
 * Posts an overflow-traffic request to the controller and returns its result through the inherited
 * REST helpers; getServiceUrl names this client's service, and getEventDetails sends the request
 * to its "event" path.
 */
package com.appdynamics.restuiserviceclient.bt;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.apm.bt.OverflowTrafficRequest;
import com.appdynamics.ui.api.apm.bt.OverflowTrafficResult;

public class OverflowTrafficUiServiceClient extends AControllerRestServiceClient {

    public OverflowTrafficUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "overflowtraffic";
    }

    /**
     * Gives readPostUrl a new empty OverflowTrafficResult with the request and returns its result
     * unchecked, so a null reaches the caller.
     */
    public OverflowTrafficResult getEventDetails(OverflowTrafficRequest request) {
        OverflowTrafficResult eventDetails = readPostUrl("event", request, new OverflowTrafficResult());
        return eventDetails;
    }
}
