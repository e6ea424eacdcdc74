/*
 * Guice module that binds the dashboard v4 service and migration service interfaces to their
 * implementations, each as one shared instance per injector.
 */
package com.appdynamics.platform.dashboard.v4;

import com.appdynamics.controller.api.dashboard.v4.CustomDashboardV4Service;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class CustomDashboardModuleV4 extends AbstractModule {

    @Override
    protected void configure() {
        bind(CustomDashboardV4Service.class).to(CustomDashboardServiceImpl.class).in(Singleton.class);
        bind(CustomDashboardMigrationService.class).to(CustomDashboardMigrationServiceImpl.class).in(Singleton.class);
    }
}
