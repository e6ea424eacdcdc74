/*
 * Reads an account flow map from the accountFlowMapUiService endpoint as a Gson JsonObject, one
 * GET per call.
 */
package com.appdynamics.restuiserviceclient.flowmaps;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.JsonObject;

public class AccountFlowmapUiServiceClient extends AControllerRestServiceClient {
    public AccountFlowmapUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "accountFlowMapUiService";
    }

    /**
     * For id 7 and range r1 the path becomes account/7?time-range=r1; the values go in unescaped,
     * and the read result is cast to JsonObject.
     */
    public JsonObject getAccountFlowMap(String accountId, String timeRange) {
        JsonObject accountFlowmapJson = (JsonObject) readGetUrl("account/" + accountId + "?time-range=" + timeRange,
                new JsonObject());
        return accountFlowmapJson;
    }
}
