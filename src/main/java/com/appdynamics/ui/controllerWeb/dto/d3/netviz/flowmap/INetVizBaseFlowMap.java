/*
 * Defines the single getFlowMap signature that the three resource interfaces override, each
 * binding entityId to its own path parameter.
 */
package com.appdynamics.ui.controllerWeb.dto.d3.netviz.flowmap;

import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface INetVizBaseFlowMap {
    MainDashboardGraph getFlowMap(long entityId, String timeRange, long mapId, long baselineId, boolean forceFetch)  throws ServerException;
}
