package com.appdynamics.ui.apm.impl.provider;

import com.appdynamics.ui.controllerWeb.services.apm.AppInfraUiService;
import com.appdynamics.ui.controllerWeb.services.apm.BTDiscoveryUiService;
import com.appdynamics.ui.controllerWeb.services.apm.DashboardGraphService;
import com.appdynamics.ui.controllerWeb.services.apm.DeployerConfigUiService;
import com.appdynamics.ui.controllerWeb.services.apm.MachineSnapshotUiService;
import com.appdynamics.ui.controllerWeb.services.apm.ServiceEndpointUiService;
import com.appdynamics.ui.controllerWeb.services.apm.TopSummaryStatsUiService;
import com.appdynamics.ui.controllerWeb.services.apm.TransactionConfigUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.AccountFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.ApplicationFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.BTFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.BackendFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.ComponentFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.FlowMapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.dashboards.NodeFlowmapUiService;
import com.appdynamics.ui.controllerWeb.services.apm.snapshot.SnapshotFlowmapUiService;

import java.util.ArrayList;
import java.util.List;

/**
 * The APM UI REST services (flow maps, dashboards, configuration) to register with the UI application.
 */
public class ApmUiServiceProvider {

    public List<Class<?>> getApmUiServiceProviders() {
        List<Class<?>> services = new ArrayList<Class<?>>();
        services.add(AccountFlowmapUiService.class);
        services.add(AppInfraUiService.class);
        services.add(ApplicationFlowmapUiService.class);
        services.add(BTDiscoveryUiService.class);
        services.add(BTFlowmapUiService.class);
        services.add(BackendFlowmapUiService.class);
        services.add(ComponentFlowmapUiService.class);
        services.add(DashboardGraphService.class);
        services.add(DeployerConfigUiService.class);
        services.add(FlowMapUiService.class);
        services.add(MachineSnapshotUiService.class);
        services.add(NodeFlowmapUiService.class);
        services.add(ServiceEndpointUiService.class);
        services.add(SnapshotFlowmapUiService.class);
        services.add(TopSummaryStatsUiService.class);
        services.add(TransactionConfigUiService.class);
        return services;
    }
}
