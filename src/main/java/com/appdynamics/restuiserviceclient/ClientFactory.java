/*
 * Holds one controller description and hands out client objects for that controller's services,
 * building each client on the first request and caching it in its own field. Every getter follows
 * the same steps: if its field is null, it builds the client from the current controllerInfo,
 * stores it, and returns the stored instance on that call and every later one. Each client reads
 * controllerInfo only when it is built, so setControllerInfo affects only clients not yet
 * requested. Nothing here clears a cached client, and the null check and assignment run without
 * any locking.
 */
package com.appdynamics.restuiserviceclient;

import com.appdynamics.restuiserviceclient.admin.AccountRoleAdministrationUiServiceClient;
import com.appdynamics.restuiserviceclient.admin.AdminUiServiceClient;
import com.appdynamics.restuiserviceclient.alertRespond.CustomEmailActionUiServiceClient;
import com.appdynamics.restuiserviceclient.alertRespond.HealthRulesUiServiceClient;
import com.appdynamics.restuiserviceclient.alertRespond.HttpActionUiServiceClient;
import com.appdynamics.restuiserviceclient.alertRespond.PolicyUiService2Client;
import com.appdynamics.restuiserviceclient.alertRespond.PolicyUiServiceClient;
import com.appdynamics.restuiserviceclient.analytics.AnalyticsADQLUiServiceClient;
import com.appdynamics.restuiserviceclient.analytics.AnalyticsBizOutcomeUiServiceClient;
import com.appdynamics.restuiserviceclient.analytics.AnalyticsCrashDashboardUiServiceClient;
import com.appdynamics.restuiserviceclient.analytics.AnalyticsMetaDataUiServiceClient;
import com.appdynamics.restuiserviceclient.app.ApplicationListUiServiceClient;
import com.appdynamics.restuiserviceclient.backend.BackendUiServiceClient;
import com.appdynamics.restuiserviceclient.bt.BTDiscoveryUiServiceClient;
import com.appdynamics.restuiserviceclient.bt.BusinessTransactionUiServiceClient;
import com.appdynamics.restuiserviceclient.bt.EventsUiServiceClient;
import com.appdynamics.restuiserviceclient.bt.SnapshotUiServiceClient;
import com.appdynamics.restuiserviceclient.common.BaselineUiServiceClient;
import com.appdynamics.restuiserviceclient.common.FileUploadUiServiceClient;
import com.appdynamics.restuiserviceclient.common.HomeUiServiceClient;
import com.appdynamics.restuiserviceclient.common.events.TransientEventManagerUiServiceClient;
import com.appdynamics.restuiserviceclient.common.metric.MetricBrowserUiServiceClient;
import com.appdynamics.restuiserviceclient.components.AgentUIServiceClient;
import com.appdynamics.restuiserviceclient.components.AllApplicationsUiServiceClient;
import com.appdynamics.restuiserviceclient.components.AppInfraUiServiceClient;
import com.appdynamics.restuiserviceclient.components.ApplicationUiServiceClient;
import com.appdynamics.restuiserviceclient.components.ComponentUiServiceClient;
import com.appdynamics.restuiserviceclient.components.NodeUiServiceClient;
import com.appdynamics.restuiserviceclient.config.AsyncConfigurationUiServiceClient;
import com.appdynamics.restuiserviceclient.config.ConfigurationImportUiServiceClient;
import com.appdynamics.restuiserviceclient.config.TransactionConfigProtoUiServiceClient;
import com.appdynamics.restuiserviceclient.config.TransactionConfigUiServiceClient;
import com.appdynamics.restuiserviceclient.controllerflags.ControllerFlagsServiceClient;
import com.appdynamics.restuiserviceclient.customdashboard.CustomDashboardUiServiceClient;
import com.appdynamics.restuiserviceclient.dbmon.DbMonitoringUiServiceClient;
import com.appdynamics.restuiserviceclient.error.ErrorMetricUiServiceClient;
import com.appdynamics.restuiserviceclient.eum.EUMApplicationsUiServiceClient;
import com.appdynamics.restuiserviceclient.eum.EUMConfigurationUIServiceClient;
import com.appdynamics.restuiserviceclient.federation.FederationConfigServiceClient;
import com.appdynamics.restuiserviceclient.flowmaps.AccountFlowmapUiServiceClient;
import com.appdynamics.restuiserviceclient.flowmaps.ApplicationFlowmapUiServiceClient;
import com.appdynamics.restuiserviceclient.flowmaps.BTFlowmapUiServiceClient;
import com.appdynamics.restuiserviceclient.flowmaps.ComponentFlowmapUiServiceClient;
import com.appdynamics.restuiserviceclient.flowmaps.NodeFlowmapUiServiceClient;
import com.appdynamics.restuiserviceclient.flowmaps.SnapshotFlowmapUiServiceClient;
import com.appdynamics.restuiserviceclient.licensing.LicensingServiceClient;
import com.appdynamics.restuiserviceclient.netviz.aci.APICConfigurationResourceClient;
import com.appdynamics.restuiserviceclient.netviz.aci.APICEntityMappingResourceClient;
import com.appdynamics.restuiserviceclient.netviz.aci.APICTenantsResourceClient;
import com.appdynamics.restuiserviceclient.netviz.agent.NetworkAgentResourceClient;
import com.appdynamics.restuiserviceclient.netviz.apm.ApmEntityMetricsResourceClient;
import com.appdynamics.restuiserviceclient.netviz.apm.ApmEntityResourceClient;
import com.appdynamics.restuiserviceclient.netviz.apm.ApmLinkMetricsResourceClient;
import com.appdynamics.restuiserviceclient.netviz.apm.ApmLinkResourceClient;
import com.appdynamics.restuiserviceclient.netviz.flowgroup.ComponentUnmappedFlowGroupSummaryResourceClient;
import com.appdynamics.restuiserviceclient.netviz.flowgroup.FlowGroupMetricsResourceClient;
import com.appdynamics.restuiserviceclient.netviz.flowgroup.FlowGroupResourceClient;
import com.appdynamics.restuiserviceclient.netviz.flowmap.ApplicationFlowMapResourceClient;
import com.appdynamics.restuiserviceclient.netviz.flowmap.ApplicationNodeFlowMapResourceClient;
import com.appdynamics.restuiserviceclient.netviz.flowmap.ComponentFlowMapResourceClient;
import com.appdynamics.restuiserviceclient.netviz.link.NetworkLinkMetricsResourceClient;
import com.appdynamics.restuiserviceclient.netviz.link.NetworkLinkResourceClient;
import com.appdynamics.restuiserviceclient.netviz.networkelement.NetworkElementMetricsResourceClient;
import com.appdynamics.restuiserviceclient.netviz.networkelement.NetworkElementResourceClient;
import com.appdynamics.restuiserviceclient.netviz.perf.NetVizPerfStatsClient;
import com.appdynamics.restuiserviceclient.publicrestapi.RestAccountsServiceClient;
import com.appdynamics.restuiserviceclient.publicrestapi.RestApplicationsServiceClient;
import com.appdynamics.restuiserviceclient.sim.DynamicMonitoringUserServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimApplicationServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimDockerUserServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimHealthServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimMachinesServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimMetricBrowserServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimMetricConfigMapServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimMetricDataServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimNodeUserServiceClient;
import com.appdynamics.restuiserviceclient.sim.SimProcessesServiceClient;
import com.appdynamics.restuiserviceclient.sim.sam.SamEventsUserServiceClient;
import com.appdynamics.restuiserviceclient.sim.sam.SamTargetsHttpUserServiceClient;
import com.appdynamics.restuiserviceclient.universalagent.UniversalAgentRestServiceClient;
import com.appdynamics.restuiserviceclient.user.UserUiServiceClient;

/**
 * A factory that lazily creates service clients for one controller.
 *
 */
@Deprecated
public class ClientFactory {
    /**
     * No client is built here. Construction only stores the info, so making a factory costs
     * nothing until the first getter call.
     */
    public ClientFactory()
    {
        // The reference is read once from ControllerInfo.DEFAULT_CONTROLLER_CLIENT. If that field
        // is reassigned later, this factory keeps the object it read here until setControllerInfo
        // replaces it.
        controllerInfo = ControllerInfo.DEFAULT_CONTROLLER_CLIENT;
    }

    /**
     * The argument is kept with no null check. A null info is passed unchanged into each client
     * constructor on first use, so any failure it causes shows up in a getter call rather than
     * here.
     */
    public ClientFactory(ControllerInfo info)
    {
        // This is the only state the constructor sets. All cache fields start null, so the first
        // call to any getter takes its creation branch.
        this.controllerInfo = info;
    }


    /**
     * Worked trace: on a new factory, the first call finds the field null, builds a client from
     * controllerInfo and stores it. A second call skips the branch and returns the same object
     * without reading controllerInfo again.
     */
    public final ApplicationUiServiceClient getApplicationUiServiceClient() {
        // A null field is the only signal that the client has not been built. No code in this
        // class sets a cache field back to null, so once built, the client is reused for the life
        // of the factory.
        if (applicationUiServiceClient == null) {
            // controllerInfo is read at this moment, and the client keeps whatever value the field
            // held on this first call.
            applicationUiServiceClient = new ApplicationUiServiceClient(controllerInfo);
        }
        return applicationUiServiceClient;
    }

    /**
     * The cache field is named btUiServiceClient rather than after the type. The getter and field
     * must stay paired if either is renamed, or the cache check would test a different field.
     */
    public final BusinessTransactionUiServiceClient getBtUiServiceClient() {
        // This passes the same controllerInfo reference the factory holds. Whether the client
        // keeps that reference or copies its contents is decided by the client's constructor.
        if (btUiServiceClient == null) {
            btUiServiceClient = new BusinessTransactionUiServiceClient(controllerInfo);
        }
        return btUiServiceClient;
    }
    
    /**
     * The cached instance is returned as is. Any state a caller changes on it is seen by every
     * later caller of this getter on the same factory.
     */
    public final AccountRoleAdministrationUiServiceClient getAccountRoleAdministrationUiServiceClient() {
        if (accountRoleAdministrationUiServiceClient == null) {
            accountRoleAdministrationUiServiceClient = new AccountRoleAdministrationUiServiceClient(controllerInfo);
        }
        return accountRoleAdministrationUiServiceClient;
    }

    /**
     * Trace with a switch: a factory built with info A creates this client from A. After
     * setControllerInfo(B), this getter still returns the A-based client. A getter never called
     * before the switch, such as getLicensingServiceClient, builds its client from B.
     */
    public final SnapshotUiServiceClient getSnapshotUiServiceClient() {
        if (snapshotUiServiceClient == null) {
            snapshotUiServiceClient = new SnapshotUiServiceClient(controllerInfo);
        }
        return snapshotUiServiceClient;
    }

    /**
     * The returned type is AsyncConfigurationUiServiceClient, while the getter and its field use
     * the shorter asyncConfig name.
     */
    public final AsyncConfigurationUiServiceClient getAsyncConfigUiServiceClient() {
        if (asyncConfigUiServiceClient == null) {
            asyncConfigUiServiceClient = new AsyncConfigurationUiServiceClient(controllerInfo);
        }
        return asyncConfigUiServiceClient;
    }

    /**
     * Getters are independent. Building this client neither builds nor touches any other cached
     * client, so the order of calls between different getters does not change any result.
     */
    public final EventsUiServiceClient getEventsUiServiceClient() {
        if (eventsUiServiceClient == null) {
            eventsUiServiceClient = new EventsUiServiceClient(controllerInfo);
        }
        return eventsUiServiceClient;
    }
    
    /**
     * The same lazy steps apply. If the constructor throws, the field stays null, and the next
     * call tries to build the client again.
     */
    public final AdminUiServiceClient getAdminUiServiceClient() {
        if (adminUiServiceClient == null) {
            adminUiServiceClient = new AdminUiServiceClient(controllerInfo);
        }
        return adminUiServiceClient;
    }
    
    /**
     * The type comes from the publicrestapi package, but it is cached and built exactly like the
     * UI-service clients, from the same controllerInfo.
     */
    public final RestAccountsServiceClient getRestAccountsServiceClient() {
        if (restAccountsServiceClient == null) {
            restAccountsServiceClient = new RestAccountsServiceClient(controllerInfo);
        }
        return restAccountsServiceClient;
    }

    /**
     * The type is spelled AgentUIServiceClient, with UI in capitals, and the getter and field use
     * that same spelling.
     */
    public final AgentUIServiceClient getAgentUIServiceClient() {
        if (agentUIServiceClient == null) {
            agentUIServiceClient = new AgentUIServiceClient(controllerInfo);
        }
        return agentUIServiceClient;
    }
    
    /**
     * This client is separate from the UI-side application clients further down. Each has its own
     * field, so requesting one does not build the others.
     */
    public final RestApplicationsServiceClient getRestApplicationsServiceClient() {
        if (restApplicationsServiceClient == null) {
            restApplicationsServiceClient = new RestApplicationsServiceClient(controllerInfo);
        }
        return restApplicationsServiceClient;
    }
    /**
     * Creation is deferred until this call, so a factory whose callers never need this client
     * never constructs it.
     */
    public final HomeUiServiceClient getHomeUiServiceClient() {
        if (homeUiServiceClient == null) {
            homeUiServiceClient = new HomeUiServiceClient(controllerInfo);
        }
        return homeUiServiceClient;
    }
    
    /**
     * This is a different type and package from ApplicationFlowMapResourceClient, returned by
     * getApplicationFlowMapResourceClient. Each has its own cache field and is built on its own
     * first call.
     */
    public final ApplicationFlowmapUiServiceClient getApplicationFlowmapUiServiceClient() {
        if (applicationFlowmapUiServiceClient == null) {
            applicationFlowmapUiServiceClient = new ApplicationFlowmapUiServiceClient(controllerInfo);
        }
        return applicationFlowmapUiServiceClient;
    }
    
    /**
     * ServiceEndpointUiServiceClient has no import, so it is resolved in this class's own package.
     * Its cache field is sepUiServiceClient, and that name is used as it stands.
     */
    public final ServiceEndpointUiServiceClient getSepUiServiceClient()
    {
    	// The same null test as the other getters, written here with tab indentation. It behaves
    	// identically.
    	if (sepUiServiceClient == null) {
    		sepUiServiceClient = new ServiceEndpointUiServiceClient(controllerInfo);
    	}
    	return sepUiServiceClient;
    }

    /**
     * The field btFlowmapUiServiceClient pairs with the type BTFlowmapUiServiceClient. It is
     * unrelated to btUiServiceClient, so each of the two BT clients is built separately.
     */
    public final BTFlowmapUiServiceClient getBtFlowmapUiServiceClient() {
        if (btFlowmapUiServiceClient == null) {
            btFlowmapUiServiceClient = new BTFlowmapUiServiceClient(controllerInfo);
        }
        return btFlowmapUiServiceClient;
    }

    /**
     * The client is built from the factory's single controllerInfo, so the cached client is tied
     * to that one controller description.
     */
    public final AllApplicationsUiServiceClient getAllApplicationsUiServiceClient() {
        if (allApplicationsUiServiceClient == null) {
            allApplicationsUiServiceClient = new AllApplicationsUiServiceClient(controllerInfo);
        }
        return allApplicationsUiServiceClient;
    }

    /**
     * The first call pays the construction cost, and later calls are a field read and a null
     * comparison.
     */
    public final AppInfraUiServiceClient getAppInfraUiServiceClient() {
        if (appInfraUiServiceClient == null) {
            appInfraUiServiceClient = new AppInfraUiServiceClient(controllerInfo);
        }
        return appInfraUiServiceClient;
    }

    /**
     * The instance stays cached even after setControllerInfo. To get a client for another
     * controller, the caller needs a separate factory or must call this getter before the switch.
     */
    public final DbMonitoringUiServiceClient getDbMonitoringUiServiceClient() {
        if (dbMonitoringUiServiceClient == null) {
            dbMonitoringUiServiceClient = new DbMonitoringUiServiceClient(controllerInfo);
        }
        return dbMonitoringUiServiceClient;
    }



    /**
     * The lazy steps are the same as in the getters above. The blank lines before this getter have
     * no effect.
     */
    public final CustomDashboardUiServiceClient getCustomDashboardUiServiceClient() {
        if (customDashboardUiServiceClient == null) {
            customDashboardUiServiceClient = new CustomDashboardUiServiceClient(controllerInfo);
        }
        return customDashboardUiServiceClient;
    }

    /**
     * The getter spells Eum, while the type is EUMApplicationsUiServiceClient.
     */
    public final EUMApplicationsUiServiceClient getEumApplicationsUiServiceClient() {
        if (eumApplicationsUiServiceClient == null) {
            eumApplicationsUiServiceClient = new EUMApplicationsUiServiceClient(controllerInfo);
        }
        return eumApplicationsUiServiceClient;
    }

    /**
     * Like the other flowmap getters, this one builds only its own client and does not share an
     * instance with the component, node or snapshot flowmap getters.
     */
    public final AccountFlowmapUiServiceClient getAccountFlowmapUiServiceClient() {
        if (accountFlowmapUiServiceClient == null) {
            accountFlowmapUiServiceClient = new AccountFlowmapUiServiceClient(controllerInfo);
        }
        return accountFlowmapUiServiceClient;
    }

    /**
     * This is separate from getComponentFlowMapResourceClient further down, which returns a
     * different type from the netviz package and is cached in its own field.
     */
    public final ComponentFlowmapUiServiceClient getComponentFlowmapUiServiceClient() {
        if (componentFlowmapUiServiceClient == null) {
            componentFlowmapUiServiceClient = new ComponentFlowmapUiServiceClient(controllerInfo);
        }
        return componentFlowmapUiServiceClient;
    }

    /**
     * Calling this getter first and the component flowmap getter second gives two distinct
     * objects, one per field.
     */
    public final NodeFlowmapUiServiceClient getNodeFlowmapUiServiceClient() {
        if (nodeFlowmapUiServiceClient == null) {
            nodeFlowmapUiServiceClient = new NodeFlowmapUiServiceClient(controllerInfo);
        }
        return nodeFlowmapUiServiceClient;
    }

    /**
     * The declaration has two spaces before the method name, which has no effect on behavior.
     */
    public final AnalyticsCrashDashboardUiServiceClient  getAnalyticsCrashDashboardUiServiceClient() {
        if (analyticsCrashDashboardUiServiceClient == null) {
            analyticsCrashDashboardUiServiceClient = new AnalyticsCrashDashboardUiServiceClient(controllerInfo);
        }
        return analyticsCrashDashboardUiServiceClient;
    }
    /**
     * This getter follows the same rule as the rest: one instance per factory, built from the
     * controllerInfo current at its first call.
     */
    public final ControllerFlagsServiceClient getControllerFlagsServiceClient() {
        if (controllerFlagsServiceClient == null) {
            controllerFlagsServiceClient = new ControllerFlagsServiceClient(controllerInfo);
        }
        return controllerFlagsServiceClient;
    }

    /**
     * TransactionConfigProtoUiServiceClient and TransactionConfigUiServiceClient are cached apart.
     * Fetching one leaves the other's field null until its own getter runs.
     */
    public final TransactionConfigProtoUiServiceClient getTransactionConfigProtoUiServiceClient() {
        if (transactionConfigProtoUiServiceClient == null) {
            transactionConfigProtoUiServiceClient = new TransactionConfigProtoUiServiceClient(controllerInfo);
        }
        return transactionConfigProtoUiServiceClient;
    }
    /**
     * This is the non-Proto counterpart of the getter above, and it is built independently from
     * the same controllerInfo.
     */
    public final TransactionConfigUiServiceClient getTransactionConfigUiServiceClient() {
        if (transactionConfigUiServiceClient == null) {
            transactionConfigUiServiceClient = new TransactionConfigUiServiceClient(controllerInfo);
        }
        return transactionConfigUiServiceClient;
    }

    /**
     * The type is spelled with UIServiceClient, and the getter and field match that spelling.
     */
    public final EUMConfigurationUIServiceClient getEumConfigurationUIServiceClient() {
        if (eumConfigurationUIServiceClient == null) {
        	eumConfigurationUIServiceClient = new EUMConfigurationUIServiceClient(controllerInfo);
        }
        return eumConfigurationUIServiceClient;
    }

    /**
     * If the factory was built with null info and never given one, this call passes null to the
     * client constructor. The outcome depends on that constructor.
     */
    public final ComponentUiServiceClient getComponentUiServiceClient() {
        if (componentUiServiceClient == null) {
            componentUiServiceClient = new ComponentUiServiceClient(controllerInfo);
        }
        return componentUiServiceClient;
    }
    
    /**
     * A returned client is shared by every caller of this getter on the same factory.
     */
    public final UserUiServiceClient getUserUiServiceClient() {
        if (userUiServiceClient == null) {
            userUiServiceClient = new UserUiServiceClient(controllerInfo);
        }
        return userUiServiceClient;
    }

    /**
     * The cache is filled on first use, so a call made just after construction already builds the
     * client.
     */
    public final ErrorMetricUiServiceClient getErrorMetricUiServiceClient() {
        if (errorMetricUiServiceClient == null) {
            errorMetricUiServiceClient = new ErrorMetricUiServiceClient(controllerInfo);
        }
        return errorMetricUiServiceClient;
    }

    /**
     * The getter name capitalises BT, and its field is btDiscoveryUiServiceClient.
     */
    public final BTDiscoveryUiServiceClient getBTDiscoveryUiServiceClient() {
        if (btDiscoveryUiServiceClient == null) {
            btDiscoveryUiServiceClient = new BTDiscoveryUiServiceClient(controllerInfo);
        }
        return btDiscoveryUiServiceClient;
    }
    /**
     * This returns the info that future first-time getter calls will use. It does not show which
     * info an already cached client was built from, since that may predate a setControllerInfo
     * call.
     */
    public ControllerInfo getControllerInfo() {
        return controllerInfo;
    }

    /**
     * Worked trace: with info A, a call to getNodeUiServiceClient builds a client from A. A call
     * to setControllerInfo(B) then changes only this field. getNodeUiServiceClient still returns
     * the A-based client, while getBackendUiServiceClient, if not called before, now builds from
     * B.
     */
    public void setControllerInfo(ControllerInfo controllerInfo) {
        // Only the field changes. Cached clients are neither dropped nor rebuilt, so after a
        // switch the factory can hold a mix of clients built from the old and new info.
        this.controllerInfo = controllerInfo;
    }

    /**
     * The client is built on first use from the controllerInfo current at that moment, including
     * after any earlier setControllerInfo call.
     */
    public final ConfigurationImportUiServiceClient getConfigurationImportUiServiceClient() {
        if (configurationImportUiServiceClient == null) {
            configurationImportUiServiceClient = new ConfigurationImportUiServiceClient(controllerInfo);
        }
        return configurationImportUiServiceClient;
    }


    /**
     * The client is cached in baselineUiServiceClient and returned unchanged on every later call.
     */
    public final BaselineUiServiceClient getBaselineUiServiceClient() {
        if (baselineUiServiceClient == null) {
            baselineUiServiceClient = new BaselineUiServiceClient(controllerInfo);
        }
        return baselineUiServiceClient;
    }
    /**
     * This client is separate from the policy and action clients further down. Each is built by
     * its own getter.
     */
    public final HealthRulesUiServiceClient getHealthRulesUiServiceClient() {
        if (healthRulesUiServiceClient == null) {
            healthRulesUiServiceClient = new HealthRulesUiServiceClient(controllerInfo);
        }
        return healthRulesUiServiceClient;
    }

    /**
     * This is distinct from getSnapshotUiServiceClient, and each is built on its own first call.
     */
    public final SnapshotFlowmapUiServiceClient getSnapshotFlowmapUiServiceClient() {
        if (snapshotFlowmapUiServiceClient == null) {
            snapshotFlowmapUiServiceClient = new SnapshotFlowmapUiServiceClient(controllerInfo);
        }
        return snapshotFlowmapUiServiceClient;
    }

    /**
     * It uses the same lazy steps, and its field is declared among the snapshot and discovery
     * clients.
     */
    public final BackendUiServiceClient getBackendUiServiceClient() {
        if (backendUiServiceClient == null) {
            backendUiServiceClient = new BackendUiServiceClient(controllerInfo);
        }
        return backendUiServiceClient;
    }

    /**
     * This type is created with the same single-argument constructor call as the UI clients,
     * taking only controllerInfo.
     */
    public final UniversalAgentRestServiceClient getUniversalAgentRestServiceClient() {
        if (universalAgentRestServiceClient == null) {
            universalAgentRestServiceClient = new UniversalAgentRestServiceClient(controllerInfo);
        }
        return universalAgentRestServiceClient;
    }

    /**
     * This client is separate from getNodeFlowmapUiServiceClient, and each keeps its own cached
     * instance.
     */
    public final NodeUiServiceClient getNodeUiServiceClient() {
        if (nodeUiServiceClient == null) {
            nodeUiServiceClient = new NodeUiServiceClient(controllerInfo);
        }
        return nodeUiServiceClient;
    }

    /**
     * Repeated calls return one instance, so state held in that client persists across callers
     * sharing the factory.
     */
    public final TransientEventManagerUiServiceClient getTransientEventManagerUiServiceClient() {
        if (transientEventManagerUiServiceClient == null) {
            transientEventManagerUiServiceClient = new TransientEventManagerUiServiceClient(controllerInfo);
        }
        return transientEventManagerUiServiceClient;
    }

    /**
     * It is built from controllerInfo on first call, with no other input.
     */
    public final DynamicMonitoringUserServiceClient getDynamicMonitoringUserServiceClient() {
        if (dynamicMonitoringUserServiceClient == null) {
            dynamicMonitoringUserServiceClient = new DynamicMonitoringUserServiceClient(controllerInfo);
        }
        return dynamicMonitoringUserServiceClient;
    }

    /**
     * A failure in the constructor leaves the field null, so a later call retries construction.
     */
    public final LicensingServiceClient getLicensingServiceClient() {
        if (licensingServiceClient == null) {
            licensingServiceClient = new LicensingServiceClient(controllerInfo);
        }
        return licensingServiceClient;
    }

    /**
     * This is one of two sam-package clients. The other, from getSamEventsUserServiceClient, is
     * cached separately.
     */
    public final SamTargetsHttpUserServiceClient getSamTargetsHttpUserServiceClient() {
        if (samTargetsHttpUserServiceClient == null) {
            samTargetsHttpUserServiceClient = new SamTargetsHttpUserServiceClient(controllerInfo);
        }
        return samTargetsHttpUserServiceClient;
    }

    /**
     * Requesting this client does not create the targets client above, and each field fills on its
     * own.
     */
    public final SamEventsUserServiceClient getSamEventsUserServiceClient() {
        if (samEventsUserServiceClient == null) {
            samEventsUserServiceClient = new SamEventsUserServiceClient(controllerInfo);
        }
        return samEventsUserServiceClient;
    }

    /**
     * This is the first of the sim-package getters. Each builds only its own client, so a caller
     * using one sim service does not pay for the others.
     */
    public final SimApplicationServiceClient getSimApplicationServiceClient() {
        if (simApplicationServiceClient == null) {
            simApplicationServiceClient = new SimApplicationServiceClient(controllerInfo);
        }
        return simApplicationServiceClient;
    }

    /**
     * It uses the same one-instance-per-factory rule as the other sim clients.
     */
    public final SimDockerUserServiceClient getSimDockerUserServiceClient() {
        if (simDockerUserServiceClient == null) {
            simDockerUserServiceClient = new SimDockerUserServiceClient(controllerInfo);
        }
        return simDockerUserServiceClient;
    }

    /**
     * The health client is independent of the application and machines clients, and each has its
     * own field.
     */
    public final SimHealthServiceClient getSimHealthServiceClient() {
        if (simHealthServiceClient == null) {
            simHealthServiceClient = new SimHealthServiceClient(controllerInfo);
        }
        return simHealthServiceClient;
    }

    /**
     * This client is built from controllerInfo on first request and returned unchanged afterwards.
     */
    public final SimMachinesServiceClient getSimMachinesServiceClient() {
        if (simMachinesServiceClient == null) {
            simMachinesServiceClient = new SimMachinesServiceClient(controllerInfo);
        }
        return simMachinesServiceClient;
    }

    /**
     * This is distinct from getMetricBrowserUiServiceClient further down, with separate types and
     * separate cached instances.
     */
    public final SimMetricBrowserServiceClient getSimMetricBrowserServiceClient() {
        if (simMetricBrowserServiceClient == null) {
            simMetricBrowserServiceClient = new SimMetricBrowserServiceClient(controllerInfo);
        }
        return simMetricBrowserServiceClient;
    }

    /**
     * The config-map client and the metric data client below are cached apart.
     */
    public final SimMetricConfigMapServiceClient getSimMetricConfigMapServiceClient() {
        if (simMetricConfigMapServiceClient == null) {
            simMetricConfigMapServiceClient = new SimMetricConfigMapServiceClient(controllerInfo);
        }
        return simMetricConfigMapServiceClient;
    }

    /**
     * The client is built on first call from the controllerInfo current at that moment.
     */
    public final SimMetricDataServiceClient getSimMetricDataServiceClient() {
        if (simMetricDataServiceClient == null) {
            simMetricDataServiceClient = new SimMetricDataServiceClient(controllerInfo);
        }
        return simMetricDataServiceClient;
    }

    /**
     * This is separate from getNodeUiServiceClient, and each is built and cached by its own
     * getter.
     */
    public final SimNodeUserServiceClient getSimNodeUserServiceClient() {
        if (simNodeUserServiceClient == null) {
            simNodeUserServiceClient = new SimNodeUserServiceClient(controllerInfo);
        }
        return simNodeUserServiceClient;
    }

    /**
     * This is the last of the sim getters, and it follows the same steps.
     */
    public final SimProcessesServiceClient getSimProcessesServiceClient() {
        if (simProcessesServiceClient == null) {
            simProcessesServiceClient = new SimProcessesServiceClient(controllerInfo);
        }
        return simProcessesServiceClient;
    }

    /**
     * The client is built lazily from the same controllerInfo as every other client here, so all
     * clients built before any switch share one controller description.
     */
    public final FederationConfigServiceClient getFederationConfigServiceClient() {
        if (federationConfigServiceClient == null) {
            federationConfigServiceClient = new FederationConfigServiceClient(controllerInfo);
        }
        return federationConfigServiceClient;
    }

    /**
     * This is the non-sim metric browser client. Fetching it leaves simMetricBrowserServiceClient
     * untouched.
     */
    public final MetricBrowserUiServiceClient getMetricBrowserUiServiceClient() {
        if (metricBrowserUiServiceClient == null) {
            metricBrowserUiServiceClient = new MetricBrowserUiServiceClient(controllerInfo);
        }
        return metricBrowserUiServiceClient;
    }

    /**
     * This is one of three analytics getters in a row. Each builds only its own client.
     */
    public final AnalyticsBizOutcomeUiServiceClient getAnalyticsBizOutcomeUiServiceClient() {
        if (analyticsBizOutcomeUiServiceClient == null) {
            analyticsBizOutcomeUiServiceClient = new AnalyticsBizOutcomeUiServiceClient(controllerInfo);
        }
        return analyticsBizOutcomeUiServiceClient;
    }

    /**
     * The type is AnalyticsADQLUiServiceClient, and the getter and field keep the ADQL capitals.
     */
    public final AnalyticsADQLUiServiceClient getAnalyticsADQLUiServiceClient() {
        if (analyticsADQLUiServiceClient == null) {
            analyticsADQLUiServiceClient = new AnalyticsADQLUiServiceClient(controllerInfo);
        }
        return analyticsADQLUiServiceClient;
    }

    /**
     * This client is cached in analyticsMetaDataUiServiceClient, independent of the crash
     * dashboard client above.
     */
    public final AnalyticsMetaDataUiServiceClient getAnalyticsMetaDataUiServiceClient() {
        if (analyticsMetaDataUiServiceClient == null) {
            analyticsMetaDataUiServiceClient = new AnalyticsMetaDataUiServiceClient(controllerInfo);
        }
        return analyticsMetaDataUiServiceClient;
    }

    /**
     * The same lazy steps apply: the first call builds the client, and later calls reuse it.
     */
    public final FileUploadUiServiceClient getFileUploadUiServiceClient() {
        if (fileUploadUiServiceClient == null) {
            fileUploadUiServiceClient = new FileUploadUiServiceClient(controllerInfo);
        }
        return fileUploadUiServiceClient;
    }

    /**
     * This client is separate from getAllApplicationsUiServiceClient and the REST applications
     * client, and each has its own field.
     */
    public final ApplicationListUiServiceClient getApplicationListUiServiceClient() {
        if (applicationListUiServiceClient == null) {
            applicationListUiServiceClient = new ApplicationListUiServiceClient(controllerInfo);
        }
        return applicationListUiServiceClient;
    }

    /**
     * Unlike most getters above, this one and the other netviz-package getters through
     * getNetVizPerfStatsClient are not final, so a subclass may override them while the final
     * getters stay fixed.
     */
    public APICConfigurationResourceClient getApicConfigurationResourceClient() {
        if (apicConfigurationResourceClient == null) {
            apicConfigurationResourceClient = new APICConfigurationResourceClient(controllerInfo);
        }
        return apicConfigurationResourceClient;
    }

    /**
     * This is not final, and it uses the same null check and caching as the final getters.
     */
    public APICEntityMappingResourceClient getApicEntityMappingResourceClient() {
        if (apicEntityMappingResourceClient == null) {
            apicEntityMappingResourceClient = new APICEntityMappingResourceClient(controllerInfo);
        }
        return apicEntityMappingResourceClient;
    }

    /**
     * The getter name uses Apic, while the type uses APIC.
     */
    public APICTenantsResourceClient getApicTenantsResourceClient() {
        if (apicTenantsResourceClient == null) {
            apicTenantsResourceClient = new APICTenantsResourceClient(controllerInfo);
        }
        return apicTenantsResourceClient;
    }

    /**
     * It is overridable like its neighbours, and the default body builds the client from
     * controllerInfo once.
     */
    public NetworkAgentResourceClient getNetworkAgentResourceClient() {
        if (networkAgentResourceClient == null) {
            networkAgentResourceClient = new NetworkAgentResourceClient(controllerInfo);
        }
        return networkAgentResourceClient;
    }

    /**
     * This metrics client and the entity client below use different types and different fields.
     */
    public ApmEntityMetricsResourceClient getApmEntityMetricsResourceClient() {
        if (apmEntityMetricsResourceClient == null) {
            apmEntityMetricsResourceClient = new ApmEntityMetricsResourceClient(controllerInfo);
        }
        return apmEntityMetricsResourceClient;
    }

    /**
     * It is built on first request and returned unchanged afterwards.
     */
    public ApmEntityResourceClient getApmEntityResourceClient() {
        if (apmEntityResourceClient == null) {
            apmEntityResourceClient = new ApmEntityResourceClient(controllerInfo);
        }
        return apmEntityResourceClient;
    }

    /**
     * This is separate from getNetworkLinkMetricsResourceClient and getApmLinkResourceClient, and
     * each is cached apart.
     */
    public ApmLinkMetricsResourceClient getApmLinkMetricsResourceClient() {
        if (apmLinkMetricsResourceClient == null) {
            apmLinkMetricsResourceClient = new ApmLinkMetricsResourceClient(controllerInfo);
        }
        return apmLinkMetricsResourceClient;
    }

    public ApmLinkResourceClient getApmLinkResourceClient() {
        if (apmLinkResourceClient == null) {
            apmLinkResourceClient = new ApmLinkResourceClient(controllerInfo);
        }
        return apmLinkResourceClient;
    }

    /**
     * This is the longest type name here, and it follows the same lazy steps as every other
     * getter.
     */
    public ComponentUnmappedFlowGroupSummaryResourceClient getComponentUnmappedFlowGroupSummaryResourceClient() {
        if (componentUnmappedFlowGroupSummaryResourceClient == null) {
            componentUnmappedFlowGroupSummaryResourceClient = new ComponentUnmappedFlowGroupSummaryResourceClient(controllerInfo);
        }
        return componentUnmappedFlowGroupSummaryResourceClient;
    }

    /**
     * This is independent of getFlowGroupResourceClient, and either can be built first.
     */
    public FlowGroupMetricsResourceClient getFlowGroupMetricsResourceClient() {
        if (flowGroupMetricsResourceClient == null) {
            flowGroupMetricsResourceClient = new FlowGroupMetricsResourceClient(controllerInfo);
        }
        return flowGroupMetricsResourceClient;
    }

    public FlowGroupResourceClient getFlowGroupResourceClient() {
        if (flowGroupResourceClient == null) {
            flowGroupResourceClient = new FlowGroupResourceClient(controllerInfo);
        }
        return flowGroupResourceClient;
    }

    /**
     * This is the netviz counterpart to getApplicationFlowmapUiServiceClient. The types and fields
     * differ, so both may be cached at once.
     */
    public ApplicationFlowMapResourceClient getApplicationFlowMapResourceClient() {
        if (applicationFlowMapResourceClient == null) {
            applicationFlowMapResourceClient = new ApplicationFlowMapResourceClient(controllerInfo);
        }
        return applicationFlowMapResourceClient;
    }

    /**
     * It is built from controllerInfo at first call and is not tied to the application flow map
     * client above.
     */
    public ApplicationNodeFlowMapResourceClient getApplicationNodeFlowMapResourceClient() {
        if (applicationNodeFlowMapResourceClient == null) {
            applicationNodeFlowMapResourceClient = new ApplicationNodeFlowMapResourceClient(controllerInfo);
        }
        return applicationNodeFlowMapResourceClient;
    }

    /**
     * This is distinct from getComponentFlowmapUiServiceClient, so note the capital M in FlowMap
     * when choosing between them.
     */
    public ComponentFlowMapResourceClient getComponentFlowMapResourceClient() {
        if (componentFlowMapResourceClient == null) {
            componentFlowMapResourceClient = new ComponentFlowMapResourceClient(controllerInfo);
        }
        return componentFlowMapResourceClient;
    }

    /**
     * The client is cached in networkLinkMetricsResourceClient and reused on later calls.
     */
    public NetworkLinkMetricsResourceClient getNetworkLinkMetricsResourceClient() {
        if (networkLinkMetricsResourceClient == null) {
            networkLinkMetricsResourceClient = new NetworkLinkMetricsResourceClient(controllerInfo);
        }
        return networkLinkMetricsResourceClient;
    }

    public NetworkLinkResourceClient getNetworkLinkResourceClient() {
        if (networkLinkResourceClient == null) {
            networkLinkResourceClient = new NetworkLinkResourceClient(controllerInfo);
        }
        return networkLinkResourceClient;
    }

    /**
     * This metrics client and the element client below are separate instances with separate
     * fields.
     */
    public NetworkElementMetricsResourceClient getNetworkElementMetricsResourceClient() {
        if (networkElementMetricsResourceClient == null) {
            networkElementMetricsResourceClient = new NetworkElementMetricsResourceClient(controllerInfo);
        }
        return networkElementMetricsResourceClient;
    }

    public NetworkElementResourceClient getNetworkElementResourceClient() {
        if (networkElementResourceClient == null) {
            networkElementResourceClient = new NetworkElementResourceClient(controllerInfo);
        }
        return networkElementResourceClient;
    }

    /**
     * This is the last of the non-final getters.
     */
    public NetVizPerfStatsClient getNetVizPerfStatsClient() {
        if (netVizPerfStatsClient == null) {
            netVizPerfStatsClient = new NetVizPerfStatsClient(controllerInfo);
        }
        return netVizPerfStatsClient;
    }

    /**
     * This getter is final again. PolicyUiService2Client and PolicyUiServiceClient are separate
     * types with separate fields, so requesting one never creates the other.
     */
    public final PolicyUiService2Client getPolicyUiService2Client() {
        if (policyUiService2Client == null) {
            policyUiService2Client = new PolicyUiService2Client(controllerInfo);
        }
        return policyUiService2Client;
    }

    /**
     * It is built on first call from controllerInfo, independent of the HTTP action client.
     */
    public final CustomEmailActionUiServiceClient getCustomEmailActionUiServiceClient() {
        if (customEmailActionUiServiceClient == null) {
            customEmailActionUiServiceClient = new CustomEmailActionUiServiceClient(controllerInfo);
        }
        return customEmailActionUiServiceClient;
    }

    /**
     * The client is cached in httpActionUiServiceClient and shared by later callers.
     */
    public final HttpActionUiServiceClient getHttpActionUiServiceClient() {
        if (httpActionUiServiceClient == null) {
            httpActionUiServiceClient = new HttpActionUiServiceClient(controllerInfo);
        }
        return httpActionUiServiceClient;
    }

    /**
     * This is the last getter, and it uses the same lazy steps as the others.
     */
    public final PolicyUiServiceClient getPolicyUiServiceClient() {
        if (policyUiServiceClient == null) {
            policyUiServiceClient = new PolicyUiServiceClient(controllerInfo);
        }
        return policyUiServiceClient;
    }

    /**
     * This field supplies the info for every client built from now on. It is set by a constructor
     * or setControllerInfo and read only inside the getters' creation branches.
     */
    private ControllerInfo controllerInfo;
    
    /**
     * Each field below caches one client, starts null, and is written only by its own getter. The
     * declaration order here does not match the order of the getters.
     */
    private ApplicationUiServiceClient applicationUiServiceClient;
    private AdminUiServiceClient adminUiServiceClient;
    private BusinessTransactionUiServiceClient btUiServiceClient;
    private EventsUiServiceClient eventsUiServiceClient;
    private SnapshotUiServiceClient snapshotUiServiceClient;
    private AsyncConfigurationUiServiceClient asyncConfigUiServiceClient;
    private RestAccountsServiceClient restAccountsServiceClient;
    private AgentUIServiceClient agentUIServiceClient;
    private RestApplicationsServiceClient restApplicationsServiceClient;
    private HomeUiServiceClient homeUiServiceClient;
    private ApplicationFlowmapUiServiceClient applicationFlowmapUiServiceClient;
    /**
     * This is the cache for getSepUiServiceClient, whose type is resolved from this class's
     * package.
     */
    private ServiceEndpointUiServiceClient sepUiServiceClient;
    private BTFlowmapUiServiceClient btFlowmapUiServiceClient;
    private AllApplicationsUiServiceClient allApplicationsUiServiceClient;
    private AppInfraUiServiceClient appInfraUiServiceClient;
    private DbMonitoringUiServiceClient dbMonitoringUiServiceClient;
    private EUMApplicationsUiServiceClient eumApplicationsUiServiceClient;
    private CustomDashboardUiServiceClient customDashboardUiServiceClient;
   
    
    private AccountFlowmapUiServiceClient accountFlowmapUiServiceClient;
    private ComponentFlowmapUiServiceClient componentFlowmapUiServiceClient;
    private NodeFlowmapUiServiceClient nodeFlowmapUiServiceClient;
    private AnalyticsCrashDashboardUiServiceClient analyticsCrashDashboardUiServiceClient;
    private ControllerFlagsServiceClient controllerFlagsServiceClient;
    private EUMConfigurationUIServiceClient eumConfigurationUIServiceClient;
    private TransactionConfigProtoUiServiceClient transactionConfigProtoUiServiceClient;
    private TransactionConfigUiServiceClient transactionConfigUiServiceClient;
    private ComponentUiServiceClient componentUiServiceClient;
    private UserUiServiceClient userUiServiceClient;

    /**
     * It is filled by getConfigurationImportUiServiceClient and left null until then.
     */
    private ConfigurationImportUiServiceClient configurationImportUiServiceClient;

    private BaselineUiServiceClient baselineUiServiceClient;
    private HealthRulesUiServiceClient healthRulesUiServiceClient;

    private SnapshotFlowmapUiServiceClient snapshotFlowmapUiServiceClient;
    private BTDiscoveryUiServiceClient btDiscoveryUiServiceClient;
    private BackendUiServiceClient backendUiServiceClient;

    private UniversalAgentRestServiceClient universalAgentRestServiceClient;

    private NodeUiServiceClient nodeUiServiceClient;
    private ErrorMetricUiServiceClient errorMetricUiServiceClient;
    private TransientEventManagerUiServiceClient transientEventManagerUiServiceClient;

    private DynamicMonitoringUserServiceClient dynamicMonitoringUserServiceClient;
    private LicensingServiceClient licensingServiceClient;
    private SamTargetsHttpUserServiceClient samTargetsHttpUserServiceClient;
    private SamEventsUserServiceClient samEventsUserServiceClient;
    private SimApplicationServiceClient simApplicationServiceClient;
    private SimDockerUserServiceClient simDockerUserServiceClient;
    private SimHealthServiceClient simHealthServiceClient;
    private SimMachinesServiceClient simMachinesServiceClient;
    private SimMetricBrowserServiceClient simMetricBrowserServiceClient;
    private SimMetricConfigMapServiceClient simMetricConfigMapServiceClient;
    private SimMetricDataServiceClient simMetricDataServiceClient;
    private SimNodeUserServiceClient simNodeUserServiceClient;
    private SimProcessesServiceClient simProcessesServiceClient;
    private FederationConfigServiceClient federationConfigServiceClient;
    private MetricBrowserUiServiceClient metricBrowserUiServiceClient;
    /**
     * This is the cache for the getter near the top of the class, even though the field is
     * declared among the later ones.
     */
    private AccountRoleAdministrationUiServiceClient accountRoleAdministrationUiServiceClient;

    private AnalyticsBizOutcomeUiServiceClient analyticsBizOutcomeUiServiceClient;
    private AnalyticsADQLUiServiceClient analyticsADQLUiServiceClient;
    private AnalyticsMetaDataUiServiceClient analyticsMetaDataUiServiceClient;
    private FileUploadUiServiceClient fileUploadUiServiceClient;
    private ApplicationListUiServiceClient applicationListUiServiceClient;

    /**
     * These fields back the non-final netviz getters. An overriding subclass cannot reach them
     * because they are private.
     */
    private APICConfigurationResourceClient apicConfigurationResourceClient;
    private APICEntityMappingResourceClient apicEntityMappingResourceClient;
    private APICTenantsResourceClient apicTenantsResourceClient;
    private NetworkAgentResourceClient networkAgentResourceClient;
    private ApmEntityMetricsResourceClient apmEntityMetricsResourceClient;
    private ApmEntityResourceClient apmEntityResourceClient;
    private ApmLinkMetricsResourceClient apmLinkMetricsResourceClient;
    private ApmLinkResourceClient apmLinkResourceClient;
    private ComponentUnmappedFlowGroupSummaryResourceClient componentUnmappedFlowGroupSummaryResourceClient;
    private FlowGroupMetricsResourceClient flowGroupMetricsResourceClient;
    private FlowGroupResourceClient flowGroupResourceClient;
    private ApplicationFlowMapResourceClient applicationFlowMapResourceClient;
    private ApplicationNodeFlowMapResourceClient applicationNodeFlowMapResourceClient;
    private ComponentFlowMapResourceClient componentFlowMapResourceClient;
    private NetworkLinkMetricsResourceClient networkLinkMetricsResourceClient;
    private NetworkLinkResourceClient networkLinkResourceClient;
    private NetworkElementMetricsResourceClient networkElementMetricsResourceClient;
    private NetworkElementResourceClient networkElementResourceClient;
    private NetVizPerfStatsClient netVizPerfStatsClient;

    /**
     * These cache the policy and action clients, one field per type, so the two policy clients
     * never share an instance.
     */
    private PolicyUiService2Client policyUiService2Client;
    private CustomEmailActionUiServiceClient customEmailActionUiServiceClient;
    private HttpActionUiServiceClient httpActionUiServiceClient;
    private PolicyUiServiceClient policyUiServiceClient;

}
