/*
 * Guice bindings for the dashboard services. CustomDashboardService is linked to
 * CustomDashboardServiceInternal, which is bound to CustomDashboardServiceImpl in singleton scope,
 * so both keys resolve to one shared implementation instance.
 */
package com.appdynamics.platform.dashboard;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.services.model.CustomDashboardService;

public class CustomDashboardModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(WidgetDataService.class).to(WidgetDataServiceImpl.class);
        bind(CustomDashboardMigrationService.class).to(CustomDashboardMigrationServiceImpl.class);
        bind(CustomDashboardImportExportService.class).to(CustomDashboardImportExportServiceImpl.class);
        bind(CustomDashboardServiceInternal.class).to(CustomDashboardServiceImpl.class).in(Singleton.class);
        bind(CustomDashboardService.class).to(CustomDashboardServiceInternal.class).in(Singleton.class);
    }
}
