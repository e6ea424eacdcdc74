/*
 * Abstract base that gives subclasses typed handles to the controller's remote manager services.
 * Each accessor passes its interface's Class object to a private helper, which forwards it to the
 * shared ControllerClient and returns whatever stub the client produces. The only state is that
 * client, fixed at construction, so every accessor and refreshCaches on one instance go through
 * the same client. Nearly every accessor uses the EJB stub path; one uses the service stub path
 * instead.
 */
package com.appdynamics.controllercommander.proxy;

import com.appdynamics.controller.mds.config.BTDiscoveryManager;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsDynamicServiceHierarchicalConfigManager;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsHierarchicalConfigManager;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.api.services.manage.IJMXEntityManager;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.manage.IMachineSnapshotManager;
import com.fenvetra.ee.controller.api.services.manage.IMetricBrowser;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.api.services.manage.IProcessSnapshotManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointConfigManager;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointManager;
import com.fenvetra.ee.controller.api.services.manage.ITopSummaryStatsReader;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IBackendMatchPointConfigManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IComputeCenterManager;
import com.fenvetra.ee.controller.api.services.model.ICustomDashboardManager;
import com.fenvetra.ee.controller.api.services.model.IDataGathererConfigManager;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.api.services.model.IFileManager;
import com.fenvetra.ee.controller.api.services.model.IImageManager;
import com.fenvetra.ee.controller.api.services.model.IImageRepositoryManager;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;
import com.fenvetra.ee.controller.api.services.model.IJMXConfigManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPConnector;
import com.fenvetra.ee.controller.api.services.model.IMemoryConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IMetricBaselineManager;
import com.fenvetra.ee.controller.api.services.model.IMobileApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IOSTypeManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.api.services.model.ISAMLManager;
import com.fenvetra.ee.controller.api.services.model.IScheduledReportsManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;
import com.fenvetra.ee.controller.api.services.model.IWarRoomManager;
import com.fenvetra.ee.controller.api.services.model.IWorkflowManager;
import com.fenvetra.ee.controller.api.services.ui.IEUMManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.agent.bt.IAgentBusinessTransactionConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMManagerInternal;

/**
 * ControllerManager is used to talk to a AppDynamics Controller remotely.
 */
public abstract class ControllerManager {
    /**
     * Final and set by exactly one of the two constructors. Every accessor and refreshCaches
     * dereference it, so the client chosen at construction decides where all calls on this
     * instance go.
     */
    protected final ControllerClient controllerClient;

    /**
     * Uses the static DEFAULT_CONTROLLER_CLIENT, so every instance built without an argument
     * shares one client and its connection settings.
     */
    protected ControllerManager(){
        this.controllerClient = ControllerClient.DEFAULT_CONTROLLER_CLIENT;
    }

    /**
     * The argument is stored without a null check; a null client only fails later, with a
     * NullPointerException, when an accessor or refreshCaches first uses it.
     */
    protected ControllerManager(ControllerClient controllerClient){
        this.controllerClient = controllerClient;
    }

    /**
     * The method name does not follow the interface name, so callers must look for it under
     * getRSDManager rather than a name derived from IRequestDataManager.
     */
    protected IRequestDataManager getRSDManager() {
        return getEJBStub( IRequestDataManager.class );
    }

    protected IBusinessTransactionManager getBTManager() {
        return getEJBStub( IBusinessTransactionManager.class );
    }

    /**
     * The only public accessor; the others are protected, so only subclasses and classes in this
     * package can reach them.
     */
    public IAgentManager getAgentManager() {
        return getEJBStub( IAgentManager.class );
    }

    protected IAccountManager getAccountManager() {
        return getEJBStub( IAccountManager.class );
    }

    protected IApplicationManager getAppManager() {
        return getEJBStub( IApplicationManager.class );
    }

    protected IComponentTypeManager getComponentTypeManager() {
        return getEJBStub( IComponentTypeManager.class );
    }

    protected IEUMManager getEUMManager() {
        return getEJBStub( IEUMManager.class );
    }

    protected IMobileApplicationManager getMobileApplicationManager() {
        return getEJBStub( IMobileApplicationManager.class );
    }

    protected IEntryMatchPointConfigManager getEntryMatchPointConfigManager() {
        return getEJBStub( IEntryMatchPointConfigManager.class );
    }

    protected ITopSummaryStatsReader getTopStatsReader() {
        return getEJBStub( ITopSummaryStatsReader.class );
    }

    protected IApplicationComponentManager getAppComponentManager() {
        return getEJBStub( IApplicationComponentManager.class );
    }

    protected ILDAPConnector getLDAPConnector() {
        return getEJBStub( ILDAPConnector.class );
    }

    protected ILDAPConfigurationManager getLDAPConfigurationManager() {
        return getEJBStub( ILDAPConfigurationManager.class );
    }

    /**
     * Keeps the interface's "I" prefix in its name, unlike the neighbouring accessors, so callers
     * look it up as getIFileManager.
     */
    protected IFileManager getIFileManager() {
        return getEJBStub( IFileManager.class );
    }

    protected IApplicationDiagnosticDataManager getApplicationDiagnosticDataManager() {
        return getEJBStub( IApplicationDiagnosticDataManager.class );
    }

    protected IPolicyManager getPolicyManager() {
        return getEJBStub( IPolicyManager.class );
    }

    protected IEventManager getEventManager() {
        return getEJBStub( IEventManager.class );
    }

    protected IBackendMatchPointConfigManager getBackendMatchPointConfigManager() {
        return getEJBStub( IBackendMatchPointConfigManager.class );
    }

    protected IInfoPointGathererConfigManager getInfoPointGathererConfigManager() {
        return getEJBStub( IInfoPointGathererConfigManager.class );
    }

    protected IDataGathererConfigManager getDataGathererConfigManager() {
        return getEJBStub( IDataGathererConfigManager.class );
    }

    protected IEventReactorManager getEventReactorManager() {
        return getEJBStub( IEventReactorManager.class );
    }

    protected ICustomDashboardManager getCustomDashboardManager() {
        return getEJBStub( ICustomDashboardManager.class );
    }

    protected IMetricBaselineManager getMetricBaselineManager() {
        return getEJBStub( IMetricBaselineManager.class );
    }

    protected IUserPreferenceManager getUserPreferenceManager() {
        return getEJBStub( IUserPreferenceManager.class );
    }

    protected IUIManager getUIManager() {
        return getEJBStub( IUIManager.class );
    }

    /**
     * This accessor and the compute, image, machine and workflow ones that follow use the same EJB
     * stub path as the rest, only written without spaces inside the parentheses.
     */
    protected IComputeCenterManager getComputeCenterManager(){
        return getEJBStub(IComputeCenterManager.class);
    }

    protected IImageManager getImageManager(){
        return getEJBStub(IImageManager.class);
    }

    protected IMachineInstanceManager getMachineInstanceManager(){
        return getEJBStub(IMachineInstanceManager.class);
    }

    protected IWorkflowManager getWorkflowManager(){
        return getEJBStub(IWorkflowManager.class);
    }

    protected IImageRepositoryManager getImageRepoManager() {
        return getEJBStub(IImageRepositoryManager.class);
    }

    protected IOSTypeManager getOSTypeManager(){
        return getEJBStub(IOSTypeManager.class);
    }

    protected IUserManager getUserManager(){
        return getEJBStub(IUserManager.class);
    }

    /**
     * The single-line accessors here behave exactly like the multi-line ones: each just passes its
     * interface class to getEJBStub.
     */
    protected IAgentReregistrationManager getAgentReRegistrationManager(){ return getEJBStub(IAgentReregistrationManager.class); }

    protected IMetricQueryManager getMetricQueryManager() { return getEJBStub( IMetricQueryManager.class ); }

    protected IMetricBrowser getMetricBrowserManager() { return getEJBStub( IMetricBrowser.class ); }

    protected IAccountRoleManager getAccountRoleManager() {
        return getEJBStub(IAccountRoleManager.class);
    }

    /**
     * The interface comes from an internal beans package rather than the api services packages,
     * yet it is still fetched through the same EJB stub route.
     */
    protected IEUMManagerInternal getEUMManagerInternal(){
        return getEJBStub( IEUMManagerInternal.class );
    }

    protected IJMXConfigManager getJMXConfigManager() {
        return getEJBStub( IJMXConfigManager.class );
    }

    protected ITransientEventManager getTransientEventManager() {
        return getEJBStub( ITransientEventManager.class );
    }

    /**
     * The only accessor that calls getServiceStub instead of getEJBStub. Switching it to
     * getEJBStub would change how ControllerClient resolves this stub.
     */
    protected BTDiscoveryManager getTransactionDiscoveryManager() {
        return getServiceStub( BTDiscoveryManager.class );
    }

    protected IConfigurationManager getConfigurationManager() {
        return getEJBStub( IConfigurationManager.class );
    }

    protected IServiceEndpointConfigManager getServiceEndPointConfigManager() {
        return getEJBStub( IServiceEndpointConfigManager.class );
    }

    protected IServiceEndpointManager getServiceEndPointManager() {
        return getEJBStub( IServiceEndpointManager.class );
    }

    protected IProcessSnapshotManager getProcessSnapshotManager() {
        return getEJBStub( IProcessSnapshotManager.class );
    }

    protected ISAMLManager getSAMLManager() {
        return getEJBStub(ISAMLManager.class);
    }

    protected IAgentBusinessTransactionConfigurationManager getAgentBusinessTransactionConfigurationManager() {
        return getEJBStub( IAgentBusinessTransactionConfigurationManager.class );
    }

    protected IWarRoomManager getWarRoomManager() {
        return getEJBStub(IWarRoomManager.class);
    }

    protected IScheduledReportsManager getScheduledReportsManager() {
        return getEJBStub( IScheduledReportsManager.class );
    }

    protected IMachineSnapshotManager getMachineSnapshotManager() {
        return getEJBStub( IMachineSnapshotManager.class );
    }

    protected IJMXEntityManager getJMXEntityManager() {
        return getEJBStub( IJMXEntityManager.class );
    }

    protected IHealthMetricsManager getHealthMetricsManager() {
        return getEJBStub( IHealthMetricsManager.class );
    }

    protected IMemoryConfigurationManager getMemoryConfigurationManager() {
        return getEJBStub( IMemoryConfigurationManager.class );
    }

    protected IAnalyticsHierarchicalConfigManager getAnalyticsHierarchicalConfigManager() {
        return getEJBStub( IAnalyticsHierarchicalConfigManager.class );
    }

    protected IAnalyticsDynamicServiceHierarchicalConfigManager getAnalyticsDynamicServiceHierarchicalConfigManager() {
        return getEJBStub( IAnalyticsDynamicServiceHierarchicalConfigManager.class );
    }

    /**
     * Second accessor from the internal beans package, next to the public-API variant
     * getAgentBusinessTransactionConfigurationManager above; both go through getEJBStub.
     */
    protected IAgentBusinessTransactionConfigurationManagerInternal getAgentBusinessTransactionConfigurationManagerInternal() {
        return getEJBStub(IAgentBusinessTransactionConfigurationManagerInternal.class);
    }

    /**
     * Forwards straight to the client; what gets cleared is decided entirely by ControllerClient,
     * and this class holds no cache of its own.
     */
    protected void refreshCaches(){
        controllerClient.refreshCaches();
    }

    /**
     * The Class token both names the remote interface for the client and fixes the return type T,
     * so the accessors above need no casts. A mismatch between token and declared return type
     * would not compile.
     */
    private <T> T getEJBStub( Class<T> snifex ) {
        return controllerClient.getEJBStub(snifex);
    }

    /**
     * Same pattern as getEJBStub, but routed through the client's service-stub lookup; only
     * getTransactionDiscoveryManager uses it.
     */
    private <T> T getServiceStub( Class<T> snifex ) {
        return controllerClient.getServiceStub(snifex);
    }
}
