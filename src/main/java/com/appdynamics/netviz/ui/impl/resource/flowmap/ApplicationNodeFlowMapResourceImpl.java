package com.appdynamics.netviz.ui.impl.resource.flowmap;

import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.netviz.flowmap.ApplicationNodeFlowMapResource;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The flow map of a node for the network visibility UI: the node flow map of the APM UI, which is
 * always built anew.
 */
public class ApplicationNodeFlowMapResourceImpl extends AUiService implements ApplicationNodeFlowMapResource {

    @Override
    public MainDashboardGraph getFlowMap(long nodeId, String timeRange, long mapId, long baselineId,
                                         boolean forceFetch) throws ServerException {
        return getUIServiceLocator().getNodeFlowmapUiService().getNodeFlowMap(nodeId, timeRange, mapId, baselineId);
    }
}
