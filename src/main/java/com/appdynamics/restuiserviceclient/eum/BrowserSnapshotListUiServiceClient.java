/*
 * Reads browser snapshot data from the browserSnapshotList service. getViewData fetches view data
 * for a base query, and getSnapshots fetches the snapshot list for a filter query. Both serialize
 * their query with the same Jackson mapper and post the resulting JSON string.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMBaseFilterQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMBrowserSnapshotListData;
import com.appdynamics.ui.controllerWeb.dto.view.AAppFilterViewData;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BrowserSnapshotListUiServiceClient extends AControllerRestServiceClient {
  public BrowserSnapshotListUiServiceClient(ControllerInfo controllerInfo) {
    super(controllerInfo);
  }

  /**
   * Shared by both methods of this client; a Jackson ObjectMapper can be reused across calls.
   */
  private ObjectMapper objectMapper = new ObjectMapper();

  @Override
  public String getServiceUrl() {
    return "browserSnapshotList";
  }

  public AAppFilterViewData getViewData(final EUMBaseQuery query) throws JsonProcessingException {
    // A serialization failure surfaces as JsonProcessingException before any request is sent.
    final AAppFilterViewData aAppFilterViewData = readPostUrl("getView", objectMapper.writeValueAsString(query), new AAppFilterViewData());
    return aAppFilterViewData;
  }

  public EUMBrowserSnapshotListData getSnapshots(final EUMBaseFilterQuery query) throws JsonProcessingException {
    // Takes the filter query type rather than getViewData's base query, and posts it to
    // getSnapshots.
    final EUMBrowserSnapshotListData listData = readPostUrl("getSnapshots", objectMapper.writeValueAsString(query), new EUMBrowserSnapshotListData());
    return listData;
  }
}
