/*
 * Wraps two POST lookups for the all-applications list. One sends a filtered, paginated request
 * and gets back a page of Long keys. The other sends a paginated list of Long ids and gets back
 * the matching dashboard items. The key type of the first result is the same as the id list the
 * second request takes.
 */
package com.appdynamics.restuiserviceclient.app;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationDashboardItem;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;

import java.util.List;

public class ApplicationListUiServiceClient extends AControllerRestServiceClient{

    public ApplicationListUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "app/list";
    }

    public PaginatedResult<Long> getAllApplicationsDashboardItemKeys (PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> requestData){
        return readPostUrl("all", requestData, new PaginatedResult<Long>());
    }

    public PaginatedResult<AllApplicationDashboardItem> getAllApplicationsDashboardItemData (PaginatedRequest<List<Long>, AllApplicationsFields> requestData){
        // Posted to "ids". Unlike the keys call, this request carries the id list itself instead
        // of a RequestFilter.
        return readPostUrl("ids", requestData, new PaginatedResult<AllApplicationDashboardItem>());
    }

}
