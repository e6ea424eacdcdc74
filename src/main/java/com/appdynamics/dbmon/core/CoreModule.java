package com.appdynamics.dbmon.core;

import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.appdynamics.dbmon.resources.context.DBMonRequestContextProvider;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

/**
 * Core of the embedded database monitoring service: supplies the context of the request being
 * served, taken from the bound {@link DBMonRequestContextProvider} on every injection.
 */
public class CoreModule extends AbstractModule {

    @Override
    protected void configure() {
        // The request context provider itself is bound by DBMonServiceModule.
    }

    @Provides
    DBMonRequestContext provideRequestContext(DBMonRequestContextProvider contextProvider)
            throws UnauthorizedAccessException {
        return contextProvider.get();
    }
}
