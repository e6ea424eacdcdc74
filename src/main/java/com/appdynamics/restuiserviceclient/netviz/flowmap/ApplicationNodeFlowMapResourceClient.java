/*
 * Fetches a node's flow map graph from the netviz nodeflowmap service and reads the reply as a
 * MainDashboardGraph through the inherited readGetUrl.
 */
package com.appdynamics.restuiserviceclient.netviz.flowmap;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.fasterxml.jackson.core.type.TypeReference;

public class ApplicationNodeFlowMapResourceClient extends AControllerRestServiceClient {

    public ApplicationNodeFlowMapResourceClient(final ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/nodeflowmap";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Retrieves the flow map associated with the node.
     */
    public MainDashboardGraph getFlowMap(final long nodeId, final String timeRange, final long mapId, final long baselineId) {
        // The path has the same layout as the application map, with the node id first. For
        // example, node 9, map 2 and baseline -1 give 9?time-range=<range>&mapId=2&baselineId=-1.
        final MainDashboardGraph mainDashboardGraph = readGetUrl(nodeId + "?time-range=" + timeRange + "&mapId=" + mapId + "&baselineId=" + baselineId, new TypeReference<MainDashboardGraph>() {
        });
        return mainDashboardGraph;
    }
}
