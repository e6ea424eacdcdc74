/*
 * Binds the controller's common services to their implementations: permissions, node and deployer
 * managers, application, metric and configuration services, and entity selection. The Container
 * given to the constructor is bound as an instance, which lets getContext receive it by injection.
 * Installing ThrowingProviderBinder turns getContext into a RequestContextProvider whose get can
 * throw UnauthorizedAccessException to its caller. Three class bindings are singletons; the others
 * carry no scope in this module.
 */
package com.appdynamics.platform;

import com.appdynamics.controller.api.metadata.service.EntitySelectorService;
import com.appdynamics.metadata.service.EntitySelectorServiceImpl;
import com.appdynamics.platform.apm.IApplicationDiagnosticDataService;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.appdynamics.platform.apm.IApplicationService;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.IMetricDataService;
import com.appdynamics.platform.apm.IMetricMetadataService;
import com.appdynamics.platform.apm.IMobileApplicationService;
import com.appdynamics.platform.apm.LegacyApplicationConfigurationService;
import com.appdynamics.platform.apm.LegacyAsyncTransactionConfigService;
import com.appdynamics.platform.apm.service.ApplicationDiagnosticDataServiceImpl;
import com.appdynamics.platform.apm.service.ApplicationPerformanceServiceImpl;
import com.appdynamics.platform.apm.service.ApplicationServiceImpl;
import com.appdynamics.platform.apm.service.ConfigCacheServiceImpl;
import com.appdynamics.platform.apm.service.LegacyApplicationConfigurationServiceImpl;
import com.appdynamics.platform.apm.service.LegacyAsyncTransactionConfigServiceImpl;
import com.appdynamics.platform.apm.service.MetricDataServiceImpl;
import com.appdynamics.platform.apm.service.MetricMetadataServiceImpl;
import com.appdynamics.platform.apm.service.MobileApplicationServiceImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Scopes;
import com.google.inject.throwingproviders.CheckedProvides;
import com.google.inject.throwingproviders.ThrowingProviderBinder;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;
import com.fenvetra.ee.controller.beans.manage.MetricPathComponentService;
import com.fenvetra.ee.controller.beans.manage.MetricPathComponentServiceImpl;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerConfigurationManagerInternalImpl;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerEnvironmentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerEnvironmentManagerInternalImpl;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.PermissionsManager;
import com.fenvetra.ee.controller.beans.model.INodeManager;
import com.fenvetra.ee.controller.beans.model.NodeManager;

public class CommonServicesModule extends AbstractModule {
    /**
     * The caller's platform container; because it is bound with toInstance, this same object is
     * injected wherever Container is requested.
     */
    private final Container container;

    public CommonServicesModule(Container container) {
        this.container = container;
    }

    @Override
    protected void configure() {
        // Scans this module for @CheckedProvides methods; without it getContext would not be
        // registered and RequestContextProvider could not be injected.
        install(ThrowingProviderBinder.forModule(this));
        bind(Container.class).toInstance(container);

        // Both permission interfaces name PermissionsManager, but with no scope here each
        // injection may get its own instance unless that class is scoped itself.
        bind(IPermissionsManager.class).to(PermissionsManager.class);
        bind(IPermissionsManagerInternal.class).to(PermissionsManager.class);
        // Singleton scope makes every injection of the request-context service share one instance.
        bind(IControllerRequestContextService.class).to(ControllerRequestContextService.class).in(Scopes.SINGLETON);
        bind(OptimisticLockRecoveryHelper.class).to(OptimisticLockRecoveryHelperImpl.class).in(Scopes.SINGLETON);

        bind(INodeManager.class).to(NodeManager.class);
        bind(DeployerConfigurationManagerInternal.class).to(DeployerConfigurationManagerInternalImpl.class);
        bind(DeployerEnvironmentManagerInternal.class).to(DeployerEnvironmentManagerInternalImpl.class);

        // These application, metric and configuration service bindings are unscoped, so Guice may
        // build a new implementation for each injection point.
        bind(IApplicationPerformanceService.class).to(ApplicationPerformanceServiceImpl.class);
        bind(IApplicationService.class).to(ApplicationServiceImpl.class);
        bind(IApplicationDiagnosticDataService.class).to(ApplicationDiagnosticDataServiceImpl.class);
        bind(LegacyApplicationConfigurationService.class).to(LegacyApplicationConfigurationServiceImpl.class);
        bind(LegacyAsyncTransactionConfigService.class).to(LegacyAsyncTransactionConfigServiceImpl.class);
        bind(IConfigCache.class).to(ConfigCacheServiceImpl.class);
        bind(IMetricDataService.class).to(MetricDataServiceImpl.class);
        bind(IMetricMetadataService.class).to(MetricMetadataServiceImpl.class);
        bind(IMobileApplicationService.class).to(MobileApplicationServiceImpl.class);
        // Unlike the neighbouring services, the metric path component service is a singleton
        // shared across the injector.
        bind(MetricPathComponentService.class).to(MetricPathComponentServiceImpl.class).in(Scopes.SINGLETON);

        bind(EntitySelectorService.class).to(EntitySelectorServiceImpl.class);
    }

    /**
     * Callers inject RequestContextProvider and call get, handling UnauthorizedAccessException;
     * since this method has no scope, each get asks the container again, which by its contract
     * returns the context of the calling thread.
     */
    @CheckedProvides(RequestContextProvider.class)
    @Inject
    RequestContext getContext(Container container) throws UnauthorizedAccessException {
        return container.getRequestContext();
    }

}
