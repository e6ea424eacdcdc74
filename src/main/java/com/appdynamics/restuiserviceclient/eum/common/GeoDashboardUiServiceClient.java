/*
 * Posts a web map query to the geoDashboardUiService and returns the primary metric summary for
 * each region as an array, with the request and response handling done by the base class.
 */
package com.appdynamics.restuiserviceclient.eum.common;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMRegionPerformanceSummaryData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMWebMapQuery;

public class GeoDashboardUiServiceClient extends AControllerRestServiceClient {
    public GeoDashboardUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "geoDashboardUiService";
    }

    public EUMRegionPerformanceSummaryData[] getEUMWebPrimaryMetricData(EUMWebMapQuery eumWebGeoDashboardDataQuery) {
        // The zero-length array only supplies the element type for the returned array; it is not
        // filled.
        return readPostUrl("getEUMWebPrimaryMetricData", eumWebGeoDashboardDataQuery, new EUMRegionPerformanceSummaryData[0]);
    }

}
