package com.appdynamics.ui.apm.impl.provider;

import com.appdynamics.ui.apm.impl.app.ApplicationUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.async.ASyncConfigurationUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.backend.BackendConfigUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.callGraphSettings.CallGraphSettingsUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.customExitPoint.CustomExitPointUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.dataCollector.HttpdcUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.dataCollector.MidcUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.dataCollector.sqlDataCollector.SqldcUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.errorDetection.ErrorDetectionUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.importer.ConfigurationImportUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.informationPoints.InformationPointsUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.jmx.JmxConfigUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.memoryManagement.MemoryConfigurationUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.scope.ScopeUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.transactionThreshold.TransactionThresholdUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.userExperienceAppIntegration.businessTransactionEumCorrelation.BusinessTransactionEumCorrelationUiServiceImpl;
import com.appdynamics.ui.apm.impl.config.userExperienceAppIntegration.jsAgentInjectionConfig.JsAgentInjectionConfigUiServiceImpl;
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
        services.add(ASyncConfigurationUiServiceImpl.class);
        services.add(AccountFlowmapUiService.class);
        services.add(AppInfraUiService.class);
        services.add(ApplicationFlowmapUiService.class);
        services.add(ApplicationUiServiceImpl.class);
        services.add(BTDiscoveryUiService.class);
        services.add(BTFlowmapUiService.class);
        services.add(BackendConfigUiServiceImpl.class);
        services.add(BackendFlowmapUiService.class);
        services.add(BusinessTransactionEumCorrelationUiServiceImpl.class);
        services.add(CallGraphSettingsUiServiceImpl.class);
        services.add(ComponentFlowmapUiService.class);
        services.add(ConfigurationImportUiServiceImpl.class);
        services.add(CustomExitPointUiServiceImpl.class);
        services.add(DashboardGraphService.class);
        services.add(DeployerConfigUiService.class);
        services.add(ErrorDetectionUiServiceImpl.class);
        services.add(FlowMapUiService.class);
        services.add(HttpdcUiServiceImpl.class);
        services.add(InformationPointsUiServiceImpl.class);
        services.add(JmxConfigUiServiceImpl.class);
        services.add(JsAgentInjectionConfigUiServiceImpl.class);
        services.add(MachineSnapshotUiService.class);
        services.add(MemoryConfigurationUiServiceImpl.class);
        services.add(MidcUiServiceImpl.class);
        services.add(NodeFlowmapUiService.class);
        services.add(ScopeUiServiceImpl.class);
        services.add(ServiceEndpointUiService.class);
        services.add(SnapshotFlowmapUiService.class);
        services.add(SqldcUiServiceImpl.class);
        services.add(TopSummaryStatsUiService.class);
        services.add(TransactionConfigProtoUiService.class);
        services.add(TransactionConfigUiService.class);
        services.add(TransactionThresholdUiServiceImpl.class);
        return services;
    }
}
