/*
 * Guice module that groups persistence bindings, installing the perf data persistor module and the
 * controller persistence manager module so one install brings in both.
 */
package com.appdynamics.platform.persistence;

import com.appdynamics.controller.persistence.GlassfishControllerPersistenceManagerModule;
import com.google.inject.AbstractModule;

public class PersistenceModule extends AbstractModule {
    @Override
    protected void configure() {
        install(new PerfDataPersistorModule());
        install(new GlassfishControllerPersistenceManagerModule());
    }
}
