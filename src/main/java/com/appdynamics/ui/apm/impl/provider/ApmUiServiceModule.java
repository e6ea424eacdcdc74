package com.appdynamics.ui.apm.impl.provider;

import com.appdynamics.ui.apm.impl.app.dashboard.FlowMapLoadTimeCache;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the shared objects of the APM UI services.
 */
public class ApmUiServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(FlowMapLoadTimeCache.class).in(Singleton.class);
    }
}
