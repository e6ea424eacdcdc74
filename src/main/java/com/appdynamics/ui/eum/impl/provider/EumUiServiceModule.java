/*
 * Guice module that ties each end user monitoring UI service interface to exactly one
 * implementation class, twelve bindings in all. When an injector built with this module is asked
 * for one of these interfaces, it creates or supplies the bound implementation. No scope is given
 * here, so whether instances are shared depends on the implementation classes themselves.
 */
package com.appdynamics.ui.eum.impl.provider;

import com.appdynamics.eum.synthetic.store.credential.SyntheticCredentialValidator;
import com.appdynamics.eum.synthetic.store.credential.SyntheticCredentialValidatorImpl;
import com.appdynamics.ui.api.eum.EumConfigurationUiService;
import com.appdynamics.ui.api.eum.common.usageStats.UsageStatisticsUiService;
import com.appdynamics.ui.api.eum.mobile.EumMobileNetworkRequestListUiService;
import com.appdynamics.ui.api.eum.mobile.customData.MobileInfoPointsUiService;
import com.appdynamics.ui.api.eum.mobile.customData.MobileTimersAndMetricsUiService;
import com.appdynamics.ui.api.eum.mobile.networkRequests.MobileSnapshotDetailsUiService;
import com.appdynamics.ui.api.eum.resourcePerformance.ResourcePerformanceUiService;
import com.appdynamics.ui.api.eum.synthetic.services.EumSyntheticCredentialsUiService;
import com.appdynamics.ui.api.eum.synthetic.services.EumSyntheticJobListUiService;
import com.appdynamics.ui.api.eum.web.WebMainDashboardUiService;
import com.appdynamics.ui.api.eum.web.browserRecords.WebAnalyzeUiService;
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
import com.google.inject.AbstractModule;

/**
 * Binds the end user monitoring UI service interfaces to their implementations.
 */
public class EumUiServiceModule extends AbstractModule {

    /**
     * Guice calls configure once, while it builds the injector. Binding an interface that another
     * installed module also binds makes injector creation fail, so every interface here must be
     * bound only once.
     */
    @Override
    protected void configure() {
        // Each line maps one interface to its implementation class. Changing the target class
        // changes what every injection point for that interface receives.
        bind(EumConfigurationUiService.class).to(EumConfigurationUiServiceImpl.class);
        bind(UsageStatisticsUiService.class).to(UsageStatisticsUiServiceImpl.class);
        bind(EumMobileNetworkRequestListUiService.class).to(EumMobileNetworkRequestListUiServiceImpl.class);
        bind(MobileInfoPointsUiService.class).to(MobileInfoPointsUiServiceImpl.class);
        bind(MobileTimersAndMetricsUiService.class).to(MobileTimersAndMetricsUiServiceImpl.class);
        bind(MobileSnapshotDetailsUiService.class).to(MobileSnapshotDetailsUiServiceImpl.class);
        bind(ResourcePerformanceUiService.class).to(ResourcePerformanceUiServiceImpl.class);
        bind(EumSyntheticCredentialsUiService.class).to(EumSyntheticCredentialsUiServiceImpl.class);
        // This is the only binding here whose interface is not a UI service API type; it comes
        // from the synthetic store credential package.
        bind(SyntheticCredentialValidator.class).to(SyntheticCredentialValidatorImpl.class);
        bind(EumSyntheticJobListUiService.class).to(EumSyntheticJobListUiServiceImpl.class);
        bind(WebMainDashboardUiService.class).to(WebMainDashboardUiServiceImpl.class);
        bind(WebAnalyzeUiService.class).to(WebAnalyzeUiServiceImpl.class);
    }
}
