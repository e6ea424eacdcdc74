/*
 * Guice module that binds the persistor factory to its implementation as one shared instance per
 * injector.
 */
package com.appdynamics.platform.persistence;

import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class PerfDataPersistorModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(PerfDataPersistorFactory.class).to(PerfDataPersistorFactoryImpl.class).in(Scopes.SINGLETON);
    }
}
