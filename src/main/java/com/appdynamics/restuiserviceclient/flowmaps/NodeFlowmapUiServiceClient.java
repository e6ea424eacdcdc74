/*
 * Reads a node flow map from the nodeFlowMapUiService endpoint as a Gson JsonObject, one GET per
 * call.
 */
package com.appdynamics.restuiserviceclient.flowmaps;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.JsonObject;

public class NodeFlowmapUiServiceClient extends AControllerRestServiceClient {
    public NodeFlowmapUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "nodeFlowMapUiService";
    }

    /**
     * Node 9 with range r1 gives node/9?time-range=r1; the values go in unescaped, and the result
     * is cast to JsonObject.
     */
    public JsonObject getNodeFlowMap(String nodeId, String timeRange) {
        JsonObject nodeFlowmapJson = (JsonObject) readGetUrl("node/" + nodeId + "?time-range=" + timeRange,
                new JsonObject());
        return nodeFlowmapJson;
    }
}
