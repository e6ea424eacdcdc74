/*
 * Reads the mobile requests dashboard in two ways. View data comes from a GET keyed by
 * application, addId and mobile app ids in the path. Request data comes from POSTing an
 * EUMMobileRequestQuery to requestData.
 */
package com.appdynamics.restuiserviceclient.eum.mobile;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.mobile.EUMMobileRequestQuery;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileRequestDashboardData;
import com.appdynamics.ui.controllerWeb.dto.view.EUMMobileRequestDashboardViewData;

public class MobileRequestDashboardUiServiceClient extends AControllerRestServiceClient {

    public MobileRequestDashboardUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "mobileRequests";
    }
    
    public EUMMobileRequestDashboardViewData getViewData(String applicationId, String addId, String mobileAppId) {
        // The three ids are joined in this order, so application 5, addId 9 and mobile app 2 give
        // viewData/5/9/2.
        return readGetUrl("viewData/" + applicationId + "/" + addId + "/" + mobileAppId, new EUMMobileRequestDashboardViewData());
    }

    public EUMMobileRequestDashboardData getRequestData(EUMMobileRequestQuery mobileRequestQuery) {
        return readPostUrl("requestData", mobileRequestQuery, new EUMMobileRequestDashboardData());
    }

}
