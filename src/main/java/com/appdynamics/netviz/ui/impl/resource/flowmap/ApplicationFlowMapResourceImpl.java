package com.appdynamics.netviz.ui.impl.resource.flowmap;

import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.dto.d3.netviz.flowmap.ApplicationFlowMapResource;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The flow map of an application for the network visibility UI: the application flow map of the
 * APM UI.
 */
public class ApplicationFlowMapResourceImpl extends AUiService implements ApplicationFlowMapResource {

    @Override
    public MainDashboardGraph getFlowMap(long applicationId, String timeRange, long mapId, long baselineId,
                                         boolean forceFetch) throws ServerException {
        return getUIServiceLocator().getApplicationFlowmapUiService().getApplicationFlowMap(applicationId, timeRange,
                mapId, baselineId, forceFetch);
    }
}
