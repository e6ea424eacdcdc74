/*
 * Builds the Guice bindings that let Guice-managed code receive the container's existing bean
 * instances. configure registers each service interface, mostly through bindToEJBInstance, which
 * fetches the already-created bean from the ContextImpl singleton and binds it as a fixed
 * instance. A few keys are filled another way: by a name lookup, by a static singleton accessor,
 * through a set multibinding, or with a class Guice builds itself. Every lookup runs while
 * configure executes, so the context must hold its beans before the injector is created. A
 * controller flag read at that moment decides whether the machine-instance services are bound
 * here.
 */
package com.appdynamics.platform;

import com.appdynamics.alerting.logging.EntityContextLoggerDao;
import com.appdynamics.metadata.lifecycle.IAccountLifeCycleCallBackHandler;
import com.appdynamics.metric.query.IMetricDataWriter;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.IMetricReceiver;
import com.appdynamics.platform.dashboard.cache.IUiMetricDataCacheManager;
import com.appdynamics.snapshots.dis.read.SnapshotReadPermissionChecker;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.fenvetra.ee.controller.api.events.IEventBus;
import com.fenvetra.ee.controller.api.manage.IDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.api.services.integrations.jira.IJiraOAuthConfigManager;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.manage.IControllerManager;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.api.services.manage.IDeployerConfigurationManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.manage.IMetricBrowser;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IComponentTypeManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IDBMonitorConfigManager;
import com.fenvetra.ee.controller.api.services.model.IDBServerMetricQueryManager;
import com.fenvetra.ee.controller.api.services.model.IEventReceiverManager;
import com.fenvetra.ee.controller.api.services.model.IImageManager;
import com.fenvetra.ee.controller.api.services.model.IImageRepositoryManager;
import com.fenvetra.ee.controller.api.services.model.ILicenseUsageManager;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;
import com.fenvetra.ee.controller.api.services.model.IOSTypeManager;
import com.fenvetra.ee.controller.api.services.model.ITaskDefinitionManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.agent.db.IMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.event.IEventDataWriter;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.agent.event.ITransientEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.event.IWarRoomManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestSegmentDataWriter;
import com.fenvetra.ee.controller.beans.agent.request.processsnapshot.IProcessSnapshotManagerInternal;
import com.fenvetra.ee.controller.beans.agent.schedule.IRuleScheduleManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsDynamicServiceConfigManagerInternal;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsLogSourceConfigManager;
import com.fenvetra.ee.controller.beans.analytics.savedSearch.IAnalyticsSavedSearchManager;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQueryRequestManager;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.policy.engine.logger.persistence.EntityContextLoggerDbDao;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IHealthMetricsManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.devmode.IDevModeManagerInternal;
import com.fenvetra.ee.controller.beans.manage.policies.IDigestManagerInternal;
import com.fenvetra.ee.controller.beans.mobile.IPushNotificationManager;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationBatchImportManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IComputeCenterManagerInternal;
import com.fenvetra.ee.controller.beans.model.IControllerApiClientManager;
import com.fenvetra.ee.controller.beans.model.IControllerApiKeyManager;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEJBManager;
import com.fenvetra.ee.controller.beans.model.IEntryMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.ILicenseUsageManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMemoryConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.INodeTypeManagerInternal;
import com.fenvetra.ee.controller.beans.model.ISAMLManagerInternal;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal;
import com.fenvetra.ee.controller.beans.model.ITaskManagerInternal;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;
import com.fenvetra.ee.controller.lifecycle.AccountLifeCycleCallBackHandler;

/**
 * Guice calls configure once for each injector it builds with this module. The module keeps no
 * state of its own, so every binding reflects what the context returns during that call.
 */
public class EJBInstanceModule extends AbstractModule {


    /**
     * Binding one key to two different targets across the installed modules makes injector
     * creation fail, so a new service needs one line here and a key no other module binds. Guice
     * also runs member injection on every instance bound with toInstance when the injector is
     * created, so injectable fields and methods on these beans are filled from this same injector.
     */
    @Override
    protected void configure() {
        bindToEJBInstance(IEJBManager.class);
        bindToEJBInstance(IEventDataWriter.class);
        bindToEJBInstance(IRequestSegmentDataWriter.class);
        bindToEJBInstance(IPushNotificationManager.class);
        bindToEJBInstance(IApplicationDiagnosticDataManagerInternal.class);
        bindToEJBInstance(IApplicationDiagnosticDataManager.class);
        bindToEJBInstance(IApplicationManagerInternal.class);
        bindToEJBInstance(IApplicationBatchImportManagerInternal.class);
        bindToEJBInstance(IConfigurationManagerInternal.class);
        bindToEJBInstance(IJiraOAuthConfigManager.class);
        bindToEJBInstance(IAccountManagerInternal.class);
        bindToEJBInstance(IAccountConfigurationManagerInternal.class);
        bindToEJBInstance(IHealthMetricsManager.class);
        bindToEJBInstance(IMetricQueryManagerInternal.class);
        bindToEJBInstance(IMetricDataWriter.class);
        bindToEJBInstance(IApplicationComponentManagerInternal.class);
        bindToEJBInstance(IComponentTypeManager.class);
        bindToEJBInstance(INodeTypeManagerInternal.class);
        bindToEJBInstance(IEventProcessorBus.class);
        bindToEJBInstance(IDBMonitorConfigManager.class);
        bindToEJBInstance(IDBMonService.class);
        bindToEJBInstance(IDBServerMetricQueryManagerInternal.class);
        // Binds the public query interface to the bean looked up under its internal interface, so
        // callers of either key get that bean's implementation. This compiles only because the
        // internal interface extends the public one, as the two-argument helper's generic bound
        // requires.
        bindToEJBInstance(IDBServerMetricQueryManager.class, IDBServerMetricQueryManagerInternal.class);
        bindToEJBInstance(IEventManager.class);
        bindToEJBInstance(IMetricBrowser.class);
	    // The flag is read once, when configure runs, so changing it later does not affect an
	    // injector that already exists. When the flag is true, neither machine-instance key is
	    // bound here, and injecting either one works only if another installed module binds it.
	    if(!ControllerFlags.getInstance().isTopologyMachineRemoteServiceEnabled()) {
		    bindToEJBInstance(IMachineInstanceManager.class);
		    bindToEJBInstance(IMachineInstanceManagerInternal.class);
	    }
        bindToEJBInstance(ITransientEventManagerInternal.class);
        bindToEJBInstance(ITransientEventManager.class);
        bindToEJBInstance(IEventManagerInternal.class);
        bindToEJBInstance(IUserAccountManager.class);
        bindToEJBInstance(IEventReceiver.class);
        bindToEJBInstance(IAccountRoleManager.class);
        bindToEJBInstance(IDevModeManagerInternal.class);
        bindToEJBInstance(IEntryMatchPointConfigManagerInternal.class);
        bindToEJBInstance(IMetricReceiver.class);
        bindToEJBInstance(IJMXEntityManagerInternal.class);
        bindToEJBInstance(IAccountConfigurationManager.class);
        bindToEJBInstance(IConfigurationManager.class);
        bindToEJBInstance(IControllerStatus.class, IControllerManager.class); // use controller manager instead of status manager because it is extending it
        // The event bus key is served by the bean looked up under its processor-bus subtype, which
        // is also bound under its own key above. The helper's compile-time bound guarantees the
        // subtype relation.
        bindToEJBInstance(IEventBus.class, IEventProcessorBus.class);
        bindToEJBInstance(IApplicationManager.class);
        bindToEJBInstance(INodeTypeManager.class);
        bindToEJBInstance(IApplicationComponentManager.class);
        bindToEJBInstance(IAgentBusinessTransactionConfigurationManager.class);
        bindToEJBInstance(IAgentManager.class);
        bindToEJBInstance(ILicenseUsageManager.class);
        bindToEJBInstance(ILicenseUsageManagerInternal.class);
        bindToEJBInstance(IMobileApplicationManagerInternal.class);
        bindToEJBInstance(IControllerManager.class);
        bindToEJBInstance(IHealthMetricsManagerInternal.class);
        bindToEJBInstance(IAccountManager.class);
        bindToEJBInstance(IProcessSnapshotManagerInternal.class);
        bindToEJBInstance(IAnalyticsConfigManagerInternal.class);
        bindToEJBInstance(IAnalyticsDynamicServiceConfigManagerInternal.class);
        bindToEJBInstance(IAgentManagerInternal.class);
        bindToEJBInstance(IJMXConfigManagerInternal.class);
        bindToEJBInstance(IServiceEndpointConfigManagerInternal.class);
        bindToEJBInstance(IBackendMatchPointConfigManagerInternal.class);
        bindToEJBInstance(IDataGathererConfigManagerInternal.class);
        bindToEJBInstance(IInfoPointGathererConfigManagerInternal.class);
        bindToEJBInstance(IMemoryConfigurationManagerInternal.class);
        bindToEJBInstance(IRequestDataManagerInternal.class);
        bindToEJBInstance(IControllerApiKeyManager.class);
        bindToEJBInstance(IControllerApiClientManager.class);
        // A concrete class is the key here rather than an interface, so code must inject
        // AnalyticsScheduledQueryRequestManager itself. The object still comes from the context
        // and is not constructed by Guice.
        bindToEJBInstance(AnalyticsScheduledQueryRequestManager.class);
        bindToEJBInstance(IUserManager.class);
        bindToEJBInstance(IAnalyticsClientProvider.class);
        // Unlike the helper, this lookup finds the bean by a registered name together with the
        // requested type. The binding therefore depends on the name under which the context
        // registers the bean, not only on the interface.
        bind(IEventReceiverManager.class).toInstance(ContextImpl.getInstance().getGlobalBeanInstanceByName("EventReceiverBean", IEventReceiverManager.class));
        // The reporter comes from its own static singleton accessor rather than the context, so
        // every injection of IDiagnosticMetricsReporter receives that one object.
        bind(IDiagnosticMetricsReporter.class).toInstance(AgentDiagnosticMetricsReporter.getInstance());
        // Asks the context for the DAO interface while also passing the database-backed
        // implementation class. This context method takes two classes, which the single-class
        // helper does not support, so the binding is written out directly.
        bind(EntityContextLoggerDao.class).toInstance(ContextImpl.getInstance().getGlobalBeanInstance(EntityContextLoggerDao.class, EntityContextLoggerDbDao.class));
        // Contributes one element to the set of account life-cycle handlers, which consumers
        // inject as Set<IAccountLifeCycleCallBackHandler>. Other modules can add more elements
        // through their own newSetBinder call for the same type. Guice constructs this handler
        // itself through its injectable constructor instead of fetching a bean from the context.
        Multibinder.newSetBinder(binder(), IAccountLifeCycleCallBackHandler.class).addBinding().to(AccountLifeCycleCallBackHandler.class);
        bindToEJBInstance(IAnalyticsSavedSearchManager.class);
        bindToEJBInstance(IAnalyticsDataAccessManager.class);
        bindToEJBInstance(IAnalyticsLogSourceConfigManager.class);
        // A linked binding: Guice builds DeployerConfigurationManagerInternal from this injector's
        // bindings rather than reusing a container bean. Every dependency it declares must
        // therefore be bound in the installed modules.
        bind(IDeployerConfigurationManager.class).to(DeployerConfigurationManagerInternal.class);
        bindToEJBInstance(ISAMLManagerInternal.class);
        bindToEJBInstance(IScheduledReportsManagerInternal.class);
        bindToEJBInstance(IAccountRoleManagerInternal.class);
	    bindToEJBInstance(IComputeCenterManagerInternal.class);
	    bindToEJBInstance(IImageRepositoryManager.class);
        bindToEJBInstance(ITaskManagerInternal.class);
	    bindToEJBInstance(ITaskDefinitionManager.class);
	    bindToEJBInstance(IImageManager.class);
        bindToEJBInstance(IDigestManagerInternal.class);
        bindToEJBInstance(IEUMCloudManagerInternal.class);
        bindToEJBInstance(IWarRoomManagerInternal.class);
        bindToEJBInstance(IOSTypeManager.class);
        bindToEJBInstance(IWorkflowManagerInternal.class);
        bindToEJBInstance(IWorkflowManagerInternal.class);
        bindToEJBInstance(IUiMetricDataCacheManager.class);
        bindToEJBInstance(IRuleScheduleManagerInternal.class);
        bindToEJBInstance(SnapshotReadPermissionChecker.class);
        bindToEJBInstance(IMemoryDataStore.class);
    }

    /**
     * Covers the common case where the bean is registered under the same interface used as the
     * key. For example, IEventManager.class is both the bound key and the lookup class.
     */
    private <T> void bindToEJBInstance(Class<T> clazz) {
        bindToEJBInstance(clazz, clazz);
    }

    /**
     * The Child extends Parent bound lets a key be served by a bean registered under a subtype. It
     * rejects at compile time any pairing where the bean class is not a subtype of the key.
     */
    private <Parent, Child extends Parent> void bindToEJBInstance(Class<Parent> clazz, Class<Child> beanClazz) {
        // The cast throws ClassCastException if the context singleton is not a ContextImpl, and
        // that exception aborts configure.
        ContextImpl context = (ContextImpl) ContextImpl.getInstance();
        // The lookup runs now, during configure, so the bound object is whatever the context holds
        // at that moment. Guice rejects a null instance binding when it creates the injector.
        bind(clazz).toInstance(context.getGlobalBeanInstance(beanClazz));
    }

}
