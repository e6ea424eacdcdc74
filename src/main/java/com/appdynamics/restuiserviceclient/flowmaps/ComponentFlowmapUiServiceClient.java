/*
 * Reads a component flow map from the componentFlowMapUiService endpoint as a Gson JsonObject, one
 * GET per call.
 */
package com.appdynamics.restuiserviceclient.flowmaps;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.JsonObject;

public class ComponentFlowmapUiServiceClient extends AControllerRestServiceClient {
    public ComponentFlowmapUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "componentFlowMapUiService";
    }

    /**
     * The tier id fills the component segment, so tier 4 with range r1 gives
     * component/4?time-range=r1; the result is cast to JsonObject.
     */
    public JsonObject getComponentFlowMap(String tierId, String timeRange) {
        JsonObject tierFlowmapJson = (JsonObject) readGetUrl("component/" + tierId + "?time-range=" + timeRange,
                new JsonObject());
        return tierFlowmapJson;
    }
}
