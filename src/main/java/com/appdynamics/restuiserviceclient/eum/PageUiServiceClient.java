/*
 * Client for the pages service with three reads. Page view data is fetched by GET with both ids in
 * the path. Two summaries are fetched by POSTing an EUMPageDataQuery, one to details and one to
 * the web RUM and synthetic primary metric operation, and both come back as the same
 * EUMPageSummary type.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageDataQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageSummary;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageViewData;

public class PageUiServiceClient extends AControllerRestServiceClient {

    public PageUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "pages";
    }

    /**
     * Both ids are joined into the path as given, so application 7 with addId 3 gives
     * viewData/7/3; a null id becomes the text null under string concatenation.
     */
    public EUMPageViewData getPageViewData(String applicationId, String addId) {
        return readGetUrl("viewData/" + applicationId + "/" + addId, EUMPageViewData.class);
    }

    public EUMPageSummary getPageDashboardData(EUMPageDataQuery eumPageDataQuery) {
        return readPostUrl("details", eumPageDataQuery, EUMPageSummary.class);
    }

    public EUMPageSummary getWebRumAndSynPrimaryMetricDetails(EUMPageDataQuery query) {
        return readPostUrl("getWebRumAndSynPrimaryMetricDetails", query, EUMPageSummary.class);
    }
}
