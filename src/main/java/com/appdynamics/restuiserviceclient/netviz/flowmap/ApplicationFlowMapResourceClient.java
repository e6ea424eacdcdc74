/*
 * Fetches an application's flow map graph from the controller's netviz appflowmap service by
 * building one relative path and reading the reply as a MainDashboardGraph through the inherited
 * readGetUrl.
 */
package com.appdynamics.restuiserviceclient.netviz.flowmap;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.fasterxml.jackson.core.type.TypeReference;

public class ApplicationFlowMapResourceClient extends AControllerRestServiceClient {

    public ApplicationFlowMapResourceClient(final ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/appflowmap";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Retrieves the flow map associated with the App.
     */
    public MainDashboardGraph getFlowMap(final long applicationId, final String timeRange, final long mapId, final long baselineId) {
        // The application id leads the path and the rest forms the query, where the key is
        // time-range with a hyphen. For example, id 3, range r, map 4 and baseline 5 give
        // 3?time-range=r&mapId=4&baselineId=5.
        final MainDashboardGraph mainDashboardGraph = readGetUrl(applicationId + "?time-range=" + timeRange + "&mapId=" + mapId + "&baselineId=" + baselineId,
                                                                 new TypeReference<MainDashboardGraph>() {
                                                                 });
        return mainDashboardGraph;
    }

}
