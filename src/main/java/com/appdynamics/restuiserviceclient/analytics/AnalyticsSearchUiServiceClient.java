/*
 * Client for analytics search that posts a schema JSON body to searchJson/<query>, placing the
 * query string in the path and reading the reply as AnalyticsUI.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsUI;

public class AnalyticsSearchUiServiceClient extends AControllerRestServiceClient {

    public AnalyticsSearchUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "analytics";
    }

    public AnalyticsUI postQuery(String schemaJSON, String analyticsQueryString) {

        // The query is appended after the separator, so query q1 gives searchJson/q1.
        return readPostUrl("searchJson" + AnalyticsServicePaths.PATH_SEPARATOR + analyticsQueryString, schemaJSON,
                new AnalyticsUI());
    }

}
