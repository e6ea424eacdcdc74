/*
 * Reads the flow map of one business transaction from the btFlowMapUiService endpoint as a Gson
 * JsonObject.
 */
package com.appdynamics.restuiserviceclient.flowmaps;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.JsonObject;

public class BTFlowmapUiServiceClient extends AControllerRestServiceClient {
    public BTFlowmapUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "btFlowMapUiService";
    }

    /**
     * The transaction id goes in the path and the application id in the query, so bt 5, app 3 and
     * range r1 give businessTransaction/5?applicationId=3&time-range=r1.
     */
    public JsonObject getBusinessTransactionFlowMap(String btId, String appId, String timeRange) {
        JsonObject btFlowmapJson = (JsonObject) readGetUrl("businessTransaction/" + btId + "?applicationId=" + appId
                + "&time-range=" + timeRange, new JsonObject());
        return btFlowmapJson;
    }
}
