/*
 * Reads mobile snapshot data. getMobileSnapshotSummaries first turns the search query into a JSON
 * string with this class's own ObjectMapper and posts that string, getting back an array of
 * summaries. getMobileApplicationViewData reads the list view for one application and mobile app
 * id by GET.
 */
package com.appdynamics.restuiserviceclient.eum.mobile;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotDataSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileSnapshotQuery;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileSnapshotListViewData;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class MobileSnapshotListUiServiceClient extends AControllerRestServiceClient {

    public MobileSnapshotListUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    /**
     * A public, non-final field: callers can swap or reconfigure the mapper, which changes how
     * later queries are serialized.
     */
    public ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String getServiceUrl() {
        return "mobileSnapshotListUiService";
    }

    public EUMMobileSnapshotDataSummary[] getMobileSnapshotSummaries(EUMMobileSnapshotQuery searchQuery)
            throws JsonProcessingException {
        // The body handed to readPostUrl is the JSON text, not the query object; if serialization
        // fails, JsonProcessingException reaches the caller before any request is made.
        return readPostUrl("getMobileSnapshotSummaries", objectMapper.writeValueAsString(searchQuery), new EUMMobileSnapshotDataSummary[0]);
    }

    public EUMMobileSnapshotListViewData getMobileApplicationViewData(String applicationId, String mobileAppId) {
        // Application 5 with mobile app 2 reads getMobileApplicationViewData/5/2.
        return readGetUrl("getMobileApplicationViewData/" + applicationId + "/" + mobileAppId, new EUMMobileSnapshotListViewData());
    }
}
