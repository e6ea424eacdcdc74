package com.appdynamics.ui.apm.impl.provider;

import com.appdynamics.ui.apm.impl.agent.AgentInstallWizardUiServiceImpl;
import com.appdynamics.ui.apm.impl.agent.AgentListUiServiceImpl;
import com.appdynamics.ui.apm.impl.agent.AgentManagerUiServiceImpl;
import com.appdynamics.ui.apm.impl.agent.AgentRegistrationUiServiceImpl;
import com.appdynamics.ui.apm.impl.app.AllApplicationsUiServiceImpl;
import com.appdynamics.ui.apm.impl.app.ApplicationHealthUiServiceImpl;
import com.appdynamics.ui.apm.impl.app.ApplicationListUiServiceImpl;
import com.appdynamics.ui.apm.impl.app.ApplicationManagerUiServiceImpl;
import com.appdynamics.ui.apm.impl.app.ApplicationUiServiceImpl;
import com.appdynamics.ui.apm.impl.backend.BackendListUiServiceImpl;
import com.appdynamics.ui.apm.impl.backend.BackendUiServiceImpl;
import com.appdynamics.ui.apm.impl.bt.OverflowTrafficUiServiceImpl;
import com.appdynamics.ui.apm.impl.bt.topBusinessTransactions.TopBusinessTransactionsUiServiceImpl;
import com.appdynamics.ui.apm.impl.component.ComponentFlowmapHealthUiServiceImpl;
import com.appdynamics.ui.apm.impl.component.ComponentUiServiceImpl;
import com.appdynamics.ui.apm.impl.errors.ErrorsUiServiceImpl;
import com.appdynamics.ui.apm.impl.histogram.HistogramUiServiceImpl;
import com.appdynamics.ui.apm.impl.infrastructure.NodeListUiServiceImpl;
import com.appdynamics.ui.apm.impl.infrastructure.NodeUiServiceImpl;
import com.appdynamics.ui.apm.impl.infrastructure.TierListUiServiceImpl;
import com.appdynamics.ui.apm.impl.jmx.MbeanUiServiceImpl;
import com.appdynamics.ui.apm.impl.memory.MemoryLeakDetectionUiServiceImpl;
import com.appdynamics.ui.apm.impl.memory.NodeMemoryUiServiceImpl;
import com.appdynamics.ui.apm.impl.snapshot.ProcessSnapshotUiServiceImpl;
import com.appdynamics.ui.apm.impl.snapshot.SnapshotUiServiceImpl;
import com.appdynamics.ui.apm.impl.snapshot.SnapshotWaterfallUiServiceImpl;
import com.appdynamics.ui.apm.impl.snapshot.compare.CompareSnapshotUiServiceImpl;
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
import com.fenvetra.ee.controller.servlet.rest.TiersResource;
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
        services.add(AgentInstallWizardUiServiceImpl.class);
        services.add(AgentListUiServiceImpl.class);
        services.add(AgentManagerUiServiceImpl.class);
        services.add(AgentRegistrationUiServiceImpl.class);
        services.add(AllApplicationsUiServiceImpl.class);
        services.add(AppInfraUiService.class);
        services.add(ApplicationFlowmapUiService.class);
        services.add(ApplicationHealthUiServiceImpl.class);
        services.add(ApplicationListUiServiceImpl.class);
        services.add(ApplicationManagerUiServiceImpl.class);
        services.add(ApplicationUiServiceImpl.class);
        services.add(BTDiscoveryUiService.class);
        services.add(BTFlowmapUiService.class);
        services.add(BackendFlowmapUiService.class);
        services.add(BackendListUiServiceImpl.class);
        services.add(BackendUiServiceImpl.class);
        services.add(CompareSnapshotUiServiceImpl.class);
        services.add(ComponentFlowmapHealthUiServiceImpl.class);
        services.add(ComponentFlowmapUiService.class);
        services.add(ComponentUiServiceImpl.class);
        services.add(DashboardGraphService.class);
        services.add(DeployerConfigUiService.class);
        services.add(ErrorsUiServiceImpl.class);
        services.add(FlowMapUiService.class);
        services.add(HistogramUiServiceImpl.class);
        services.add(MachineSnapshotUiService.class);
        services.add(MbeanUiServiceImpl.class);
        services.add(MemoryLeakDetectionUiServiceImpl.class);
        services.add(NodeFlowmapUiService.class);
        services.add(NodeListUiServiceImpl.class);
        services.add(NodeMemoryUiServiceImpl.class);
        services.add(NodeUiServiceImpl.class);
        services.add(OverflowTrafficUiServiceImpl.class);
        services.add(ProcessSnapshotUiServiceImpl.class);
        services.add(ServiceEndpointUiService.class);
        services.add(SnapshotFlowmapUiService.class);
        services.add(SnapshotUiServiceImpl.class);
        services.add(SnapshotWaterfallUiServiceImpl.class);
        services.add(TierListUiServiceImpl.class);
        services.add(TiersResource.class);
        services.add(TopBusinessTransactionsUiServiceImpl.class);
        services.add(TopSummaryStatsUiService.class);
        services.add(TransactionConfigProtoUiService.class);
        services.add(TransactionConfigUiService.class);
        return services;
    }
}
