/*
 * Posts an EUM page data query to the pageList service's getEumPageListViewData operation and
 * returns the page list view data, which the base class reads into the given class.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageDataQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMPageListViewData;

public class PageListUiServiceClient extends AControllerRestServiceClient {

    public PageListUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "pageList";
    }

    public EUMPageListViewData getEumPageListViewData(EUMPageDataQuery query) {
        return readPostUrl("getEumPageListViewData", query, EUMPageListViewData.class);
    }
}
