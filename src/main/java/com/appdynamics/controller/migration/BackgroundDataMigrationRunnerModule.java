/*
 * Binds the runner as an eager singleton, so Guice builds it when the injector is created.
 */
package com.appdynamics.controller.migration;

import com.google.inject.AbstractModule;

public class BackgroundDataMigrationRunnerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BackgroundDataMigrationRunner.class).asEagerSingleton();
    }

}
