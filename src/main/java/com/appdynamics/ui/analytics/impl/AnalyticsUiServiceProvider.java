/*
 * Collects the analytics UI service classes into a list for registration. Only Class objects are
 * returned, and nothing is constructed here.
 */
package com.appdynamics.ui.analytics.impl;

import com.appdynamics.ui.controllerWeb.services.analytics.AdqlUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsADQLUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsAgentScopeUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsAgentUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsApiKeyGenUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsBizOutcomeUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsConfigTxnAnalyticsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsDataAccessHelperUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsEventRBACUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsExtractedFieldsUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsFeatureUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsHiddenFieldsUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsHierarchicalConfigUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsLogSourceUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsMetaDataUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsMetricCorrelationUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsMetricUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsQueryUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsSavedSearchUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsSchemaUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsSearchUiService;
import com.appdynamics.ui.controllerWeb.services.analytics.AnalyticsSlmPerfConfigsUiService;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics UI REST services to register with the UI application.
 */
public class AnalyticsUiServiceProvider {

    /**
     * Builds a new mutable list on every call, holding twenty-three classes in alphabetical order
     * of simple name, so a caller can change its copy without affecting later calls. Classes with
     * and without an Impl suffix are added in the same way, and none is treated specially.
     */
    public List<Class<?>> getAnalyticsUiServiceProviders() {
        List<Class<?>> services = new ArrayList<Class<?>>();
        // AdqlUiServiceImpl and AnalyticsADQLUiService are separate classes and both are added.
        // Removing one leaves the other registered.
        services.add(AdqlUiServiceImpl.class);
        services.add(AnalyticsADQLUiService.class);
        services.add(AnalyticsAgentScopeUiService.class);
        services.add(AnalyticsAgentUiService.class);
        services.add(AnalyticsApiKeyGenUiService.class);
        services.add(AnalyticsBizOutcomeUiService.class);
        services.add(AnalyticsConfigTxnAnalyticsUiServiceImpl.class);
        services.add(AnalyticsDashboardUiService.class);
        services.add(AnalyticsDataAccessHelperUiService.class);
        services.add(AnalyticsEventRBACUiService.class);
        services.add(AnalyticsExtractedFieldsUiService.class);
        services.add(AnalyticsFeatureUiService.class);
        services.add(AnalyticsHiddenFieldsUiService.class);
        services.add(AnalyticsHierarchicalConfigUiServiceImpl.class);
        services.add(AnalyticsLogSourceUiService.class);
        services.add(AnalyticsMetaDataUiService.class);
        services.add(AnalyticsMetricCorrelationUiService.class);
        services.add(AnalyticsMetricUiService.class);
        services.add(AnalyticsQueryUiServiceImpl.class);
        services.add(AnalyticsSavedSearchUiService.class);
        services.add(AnalyticsSchemaUiService.class);
        services.add(AnalyticsSearchUiService.class);
        services.add(AnalyticsSlmPerfConfigsUiService.class);
        // ArrayList does not deduplicate, so a class added twice would be handed to the caller
        // twice.
        return services;
    }
}
