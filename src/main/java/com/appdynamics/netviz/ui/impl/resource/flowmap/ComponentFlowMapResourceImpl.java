package com.appdynamics.netviz.ui.impl.resource.flowmap;

import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.netviz.flowmap.ComponentFlowMapResource;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The flow map of a tier for the network visibility UI: the tier flow map of the APM UI, which is
 * always built anew.
 */
public class ComponentFlowMapResourceImpl extends AUiService implements ComponentFlowMapResource {

    @Override
    public MainDashboardGraph getFlowMap(long componentId, String timeRange, long mapId, long baselineId,
                                         boolean forceFetch) throws ServerException {
        return getUIServiceLocator().getComponentFlowmapUiService().getComponentFlowMap(componentId, timeRange, mapId, baselineId);
    }
}
