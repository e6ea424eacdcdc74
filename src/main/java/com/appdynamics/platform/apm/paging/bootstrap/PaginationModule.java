/*
 * Guice module whose only binding is the @Provides method for PageStrategyRegistry; configure adds
 * nothing.
 */
package com.appdynamics.platform.apm.paging.bootstrap;

import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import java.util.logging.Logger;

public class PaginationModule extends AbstractModule {

    private static final Logger logger = Logger.getLogger(
            PaginationModule.class.getName());

    @Override
    protected void configure() {
    }

    /**
     * With no scope annotation, Guice calls this for each injection, so every injection point gets
     * its own registry.
     */
    @Provides
    PageStrategyRegistry providePageStrategyFactory() {
        return new PageStrategyRegistry();
    }
}
