/*
 * Posts caller-built JSON search queries to the controller's analytics service, one method per
 * record type, and returns each response as an AnalyticsUI.
 */
package com.appdynamics.restuiserviceclient.eum;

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

    public AnalyticsUI postmobileQuery(final String jsonData) {
        // The three methods differ only in the record type at the end of the searchJson path; the
        // JSON string is passed on exactly as the caller built it.
        final AnalyticsUI mobilesessionrecord = readPostUrl("searchJson/MOBILE_SESSION_RECORD", jsonData, new AnalyticsUI());
        return mobilesessionrecord;
    }

    public AnalyticsUI postSynthQuery(final String jsonData) {
        final AnalyticsUI synthsessions = readPostUrl("searchJson/SYNTH_SESSION_RECORD", jsonData, new AnalyticsUI());
        return synthsessions;
    }

    public AnalyticsUI postIotQuery(final String jsonData) {
        final AnalyticsUI iotsessions = readPostUrl("searchJson/IOT_RECORD", jsonData, new AnalyticsUI());
        return iotsessions;
    }
}
