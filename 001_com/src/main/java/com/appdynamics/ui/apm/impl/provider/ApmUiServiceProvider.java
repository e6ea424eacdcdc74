package com.appdynamics.ui.apm.impl.provider;

import com.appdynamics.ui.apm.impl.app.ApplicationUiServiceImpl;
import com.appdynamics.ui.apm.impl.component.ComponentFlowmapHealthUiServiceImpl;
import com.appdynamics.ui.apm.impl.errors.ErrorsUiServiceImpl;
import com.appdynamics.ui.apm.impl.snapshot.SnapshotUiServiceImpl;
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
import com.fenvetra.ee.controller.ui.services.apm.TransactionConfigProtoUiService;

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
        services.add(ApplicationUiServiceImpl.class);
        services.add(BTDiscoveryUiService.class);
        services.add(BTFlowmapUiService.class);
        services.add(BackendFlowmapUiService.class);
        services.add(ComponentFlowmapHealthUiServiceImpl.class);
        services.add(ComponentFlowmapUiService.class);
        services.add(DashboardGraphService.class);
        services.add(DeployerConfigUiService.class);
        services.add(ErrorsUiServiceImpl.class);
        services.add(FlowMapUiService.class);
        services.add(MachineSnapshotUiService.class);
        services.add(NodeFlowmapUiService.class);
        services.add(ServiceEndpointUiService.class);
        services.add(SnapshotFlowmapUiService.class);
        services.add(SnapshotUiServiceImpl.class);
        services.add(TopSummaryStatsUiService.class);
        services.add(TransactionConfigProtoUiService.class);
        services.add(TransactionConfigUiService.class);
        return services;
    }
}
