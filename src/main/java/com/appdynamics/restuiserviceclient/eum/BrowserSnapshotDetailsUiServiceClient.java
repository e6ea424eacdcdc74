/*
 * Serializes a browser snapshot details query to JSON, posts it to the browserSnapshotDetails
 * service, and returns the response as an untyped LinkedHashMap.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMBrowserSnapshotDetailsQuery;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.LinkedHashMap;

public class BrowserSnapshotDetailsUiServiceClient extends AControllerRestServiceClient {
    public BrowserSnapshotDetailsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    /**
     * Per-instance Jackson mapper, used only to turn the query into a JSON string before it is
     * posted.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String getServiceUrl() {
        return "browserSnapshotDetails";
    }


    public LinkedHashMap getBrowserSnapshot(final EUMBrowserSnapshotDetailsQuery query) throws JsonProcessingException {
        // Serialization runs before the request, so a query that Jackson cannot write throws
        // JsonProcessingException without any call to the controller.
        final LinkedHashMap eumBrowserSnapshotDetailsViewData = readPostUrl("getSnapshot", objectMapper.writeValueAsString(query), new LinkedHashMap());
        return eumBrowserSnapshotDetailsViewData;
    }
}
