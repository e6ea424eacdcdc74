/*
 * Guice provider that creates a PageStrategyRegistry when asked.
 */
package com.appdynamics.platform.apm.paging.bootstrap;

import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.google.inject.Provider;

public class PageStrategyFactoryProvider implements Provider<PageStrategyRegistry> {
    @Override
    public PageStrategyRegistry get() {
        PageStrategyRegistry pageStrategyFactory = null;

        // The local is always null here, so every get() call builds and returns a new registry.
        if (pageStrategyFactory == null) {
            pageStrategyFactory = new PageStrategyRegistry();
        }

        return pageStrategyFactory;
    }
}
