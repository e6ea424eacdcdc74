/*
 * Reads an application flow map from the applicationFlowMapUiService endpoint as a Gson
 * JsonObject, one GET per call.
 */
package com.appdynamics.restuiserviceclient.flowmaps;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.JsonObject;

public class ApplicationFlowmapUiServiceClient extends AControllerRestServiceClient {
    public ApplicationFlowmapUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "applicationFlowMapUiService";
    }

    /**
     * For app 12 and range r1 the path becomes application/12?time-range=r1; the values go in as
     * given, and the read result is cast to JsonObject.
     */
    public JsonObject getApplicationFlowMap(String appId, String timeRange) {
        JsonObject appFlowMapJson  = (JsonObject) readGetUrl("application/" + appId + "?time-range=" + timeRange,
                new JsonObject());
        return appFlowMapJson;
    }
}
