/*
 * Supplies the class list of the common UI REST services for registration with the UI application.
 * The list mixes services from the controller web package with implementation classes from this
 * module.
 */
package com.appdynamics.ui.common.impl.provider;

import com.appdynamics.ui.common.impl.application.ApplicationUiServiceCommonImpl;
import com.appdynamics.ui.common.impl.applicationDiagnosticData.ApplicationDiagnosticDataUiServiceImpl;
import com.appdynamics.ui.common.impl.entity.EntityLivenessUiServiceImpl;
import com.appdynamics.ui.common.impl.entity.EntityUiServiceImpl;
import com.appdynamics.ui.common.impl.events.EventsUiServiceImpl;
import com.appdynamics.ui.common.impl.frequentlyvisited.FrequentlyVisitedEntityUiServiceImpl;
import com.appdynamics.ui.common.impl.health.HealthRulesUiServiceImpl;
import com.appdynamics.ui.common.impl.metric.MetricQueryUiServiceImpl;
import com.appdynamics.ui.common.impl.navigation.AppTitleBarUiServiceImpl;
import com.appdynamics.ui.common.impl.time.TimeUiServiceImpl;
import com.appdynamics.ui.common.impl.user.UserPreferenceUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.common.EntityUiService;
import com.appdynamics.ui.controllerWeb.services.common.FeatureUiService;
import com.appdynamics.ui.controllerWeb.services.common.IncidentsUiService;
import com.appdynamics.ui.controllerWeb.services.common.RuleScheduleUiService;
import com.appdynamics.ui.controllerWeb.services.common.SystemNotificationUiService;
import com.appdynamics.ui.controllerWeb.services.common.events.TransientEventManagerUiService;
import com.appdynamics.ui.controllerWeb.services.common.metrics.MetricBrowserUiService;
import com.appdynamics.ui.controllerWeb.services.common.rca.RootCauseAnalysisUiService;

import java.util.ArrayList;
import java.util.List;

/**
 * The common UI REST services (entities, incidents, metric browser, root cause analysis) to register with the UI application.
 */
public class CommonUiServiceProvider {

    /**
     * Builds a new mutable list on every call, so a caller may add to it or reorder it without
     * affecting later calls. The classes go in a fixed order. The first group holds the controller
     * web service classes and the second holds the implementation classes in alphabetical order.
     * Each class appears once, so adding a service means appending one line and checking that it
     * is not already present.
     */
    public List<Class<?>> getServices() {
        List<Class<?>> services = new ArrayList<Class<?>>();
        services.add(EntityUiService.class);
        services.add(FeatureUiService.class);
        services.add(IncidentsUiService.class);
        services.add(MetricBrowserUiService.class);
        services.add(RootCauseAnalysisUiService.class);
        services.add(RuleScheduleUiService.class);
        services.add(SystemNotificationUiService.class);
        services.add(TransientEventManagerUiService.class);
        services.add(AppTitleBarUiServiceImpl.class);
        services.add(ApplicationDiagnosticDataUiServiceImpl.class);
        services.add(ApplicationUiServiceCommonImpl.class);
        services.add(EntityLivenessUiServiceImpl.class);
        services.add(EntityUiServiceImpl.class);
        services.add(EventsUiServiceImpl.class);
        services.add(FrequentlyVisitedEntityUiServiceImpl.class);
        services.add(HealthRulesUiServiceImpl.class);
        services.add(MetricQueryUiServiceImpl.class);
        services.add(TimeUiServiceImpl.class);
        services.add(UserPreferenceUiServiceImpl.class);
        return services;
    }
}
