/*
 * Posts an EUM histogram query to the webAnalyzeUiService's getEndUserResponseTimeDistribution
 * operation and returns the histogram data, read through the base class.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.eum.common.EUMHistogramData;
import com.appdynamics.ui.api.eum.common.EUMHistogramQuery;

public class WebAnalyzeUiServiceClient extends AControllerRestServiceClient {

    public WebAnalyzeUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "webAnalyzeUiService";
    }

    /**
     * Has no access modifier, so only classes in this package can call it.
     */
    EUMHistogramData getEndUserResponseTimeDistribution(EUMHistogramQuery query) {
        return readPostUrl("getEndUserResponseTimeDistribution", query, new EUMHistogramData());
    }
}
