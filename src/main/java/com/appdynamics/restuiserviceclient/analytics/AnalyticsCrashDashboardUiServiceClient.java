/*
 * Fetches an analytics crash summary for a mobile dashboard. It POSTs an EUMMobileCommonQuery to
 * the controller's crash dashboard service and casts the reply to
 * EUMEventDashboardAnalyticsSummary.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMEventDashboardAnalyticsSummary;

public class AnalyticsCrashDashboardUiServiceClient extends
        AControllerRestServiceClient
{

    public AnalyticsCrashDashboardUiServiceClient(final ControllerInfo aControllerInfo)
    {
        super(aControllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        return "analyticsCrashDashboardUiService";
    }

    public EUMEventDashboardAnalyticsSummary getAllAnalyticsCrashesData(final EUMMobileCommonQuery query){
        // The new empty summary is passed as the template whose type the result is cast to.
        return (EUMEventDashboardAnalyticsSummary)
                readPostUrl("getAllAnalyticsCrashesData", query, new EUMEventDashboardAnalyticsSummary());
    }
}
