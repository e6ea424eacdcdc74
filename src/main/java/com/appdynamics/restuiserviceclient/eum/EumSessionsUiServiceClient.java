/*
 * Reads the details of one web session and the timeline of one page view from
 * eumSessionsUiService, addressing each by application id and a string key in the path.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMWebSessionDetailsData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageViewDetails;

public class EumSessionsUiServiceClient extends AControllerRestServiceClient {

  @Override
  public String getServiceUrl() {
    return "eumSessionsUiService";
  }

  public EUMWebSessionDetailsData getWebSessionDetails(final long applicationId, final String sessionId) {
    // For application 7 and session s1 the path is getWebSessionDetails/7/s1; the session id is
    // put in as given.
    return readGetUrl("getWebSessionDetails/" + applicationId + "/" + sessionId, new EUMWebSessionDetailsData());
  }

  public EUMPageViewDetails getPageViewDetails(final long applicationId, final String browserRecordGuid) {
    // The method is named for details, but it requests getPageViewTimeline keyed by the browser
    // record GUID.
    return readGetUrl("getPageViewTimeline/" + applicationId + "/" + browserRecordGuid, new EUMPageViewDetails());
  }
}
