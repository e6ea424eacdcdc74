/*
 * Configures the Jersey application for the UI servlet: on construction it enables Jackson JSON
 * support and then registers the UI service resources. Services come from two sources: collections
 * returned by feature-area provider objects, whose elements are passed one at a time to register,
 * and implementation classes registered directly. All registration runs inside the constructor, so
 * the resource set is fixed once the instance exists.
 */
package com.fenvetra.ee.controller.ui;

import com.appdynamics.ui.alertrespond.impl.AlertRespondServiceProvider;
import com.appdynamics.ui.alertrespond.impl.actions.HttpActionUiServiceImpl;
import com.appdynamics.ui.analytics.impl.AnalyticsUiServiceProvider;
import com.appdynamics.ui.apm.impl.bt.BusinessTransactionUiServiceImpl;
import com.appdynamics.ui.apm.impl.provider.ApmUiServiceProvider;
import com.appdynamics.ui.common.impl.provider.CommonUiServiceProvider;
import com.appdynamics.ui.common.impl.user.UserUiServiceImpl;
import com.appdynamics.ui.controllerWeb.provider.ControllerUiWebUiServiceProvider;
import com.appdynamics.ui.controllerWeb.services.admin.AdminUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.common.FileUploadUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.common.metrics.MetricUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.entitysearch.EntitySearchUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.EumConfigurationUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.common.UsageStatisticsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.EumMobileNetworkRequestListUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileInfoPointsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileSnapshotDetailsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.mobile.MobileTimersAndMetricsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.resourcesPerformance.ResourcePerformanceUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.web.EumSyntheticCredentialsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.web.EumSyntheticJobListUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.web.WebAnalyzeUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.eum.web.WebMainDashboardUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.MobileUiServicesProvider;
import com.appdynamics.ui.controllerWeb.services.test.TestUiServiceImpl;
import com.appdynamics.ui.eum.impl.EumServiceProvider;
import com.appdynamics.ui.pi.impl.PiUiServiceProvider;
import com.appdynamics.ui.platform.impl.provider.UiPlatformServiceProvider;
import com.appdynamics.ui.platform.impl.sps.SecurityPrivacyUiServiceImpl;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;

public class UiServletApplication extends ResourceConfig {
    public UiServletApplication() {
        // Enables Jackson-based JSON conversion for the request and response entities of the
        // registered resources.
        register(JacksonFeature.class);

        // registerServices is overridable yet runs from this constructor, so a subclass override
        // executes before that subclass's own fields are initialised.
        registerServices();
    }

    /**
     * Each provider object is created only to obtain its collection; it is not kept once its
     * elements have been passed to register.
     */
    protected void registerServices() {
        new AnalyticsUiServiceProvider().getAnalyticsUiServiceProviders().forEach(this::register);
        new ApmUiServiceProvider().getApmUiServiceProviders().forEach(this::register);
        new AlertRespondServiceProvider().getServices().forEach(this::register);
        new CommonUiServiceProvider().getServices().forEach(this::register);
        new PiUiServiceProvider().getPiUiServiceProviders().forEach(this::register);
        new ControllerUiWebUiServiceProvider().providers().forEach(this::register);
        // EUM services are grouped in their own method and registered between the controller web
        // providers and the platform providers.
        registerEumServices();
        new UiPlatformServiceProvider().getServices().forEach(this::register);
        new MobileUiServicesProvider().getServices().forEach(this::register);

        // These implementations are registered one class at a time instead of through a provider
        // collection.
        register(TestUiServiceImpl.class);
        register(FileUploadUiServiceImpl.class);
        register(BusinessTransactionUiServiceImpl.class);
        register(EntitySearchUiServiceImpl.class);
        register(HttpActionUiServiceImpl.class);
        register(UserUiServiceImpl.class);
        register(AdminUiServiceImpl.class);
        register(MetricUiServiceImpl.class);
        register(SecurityPrivacyUiServiceImpl.class);
    }

    /**
     * Registers the EUM provider's collection first, then the web and mobile EUM implementation
     * classes one by one.
     */
    private void registerEumServices() {
        new EumServiceProvider().getServices().forEach(this::register);

        // Registering classes rather than instances leaves Jersey to create these resources
        // itself.
        register(UsageStatisticsUiServiceImpl.class);
        register(WebMainDashboardUiServiceImpl.class);
        register(WebAnalyzeUiServiceImpl.class);
        register(EumMobileNetworkRequestListUiServiceImpl.class);
        register(EumConfigurationUiServiceImpl.class);
        register(ResourcePerformanceUiServiceImpl.class);
        register(MobileSnapshotDetailsUiServiceImpl.class);
        register(EumSyntheticJobListUiServiceImpl.class);
        register(MobileTimersAndMetricsUiServiceImpl.class);
        register(MobileInfoPointsUiServiceImpl.class);
        register(EumSyntheticCredentialsUiServiceImpl.class);
    }
}
