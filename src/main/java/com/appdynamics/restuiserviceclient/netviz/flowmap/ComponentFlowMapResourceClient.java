/*
 * Fetches a component's flow map graph from the netviz componentflowmap service and reads the
 * reply as a MainDashboardGraph through the inherited readGetUrl.
 */
package com.appdynamics.restuiserviceclient.netviz.flowmap;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.fasterxml.jackson.core.type.TypeReference;

public class ComponentFlowMapResourceClient extends AControllerRestServiceClient {

    public ComponentFlowMapResourceClient(final ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/componentflowmap";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Retrieves the flow map associated with the component.
     */
    public MainDashboardGraph getFlowMap(final long componentId, final String timeRange, final long mapId, final long baselineId) {
        // The component id forms the path, followed by the time-range, mapId and baselineId keys.
        // For example, component 6 and map 1 give
        // 6?time-range=<range>&mapId=1&baselineId=<baseline>.
        final MainDashboardGraph mainDashboardGraph = readGetUrl(componentId + "?time-range=" + timeRange + "&mapId=" + mapId + "&baselineId=" + baselineId, new TypeReference<MainDashboardGraph>() {
        });
        return mainDashboardGraph;
    }

}
