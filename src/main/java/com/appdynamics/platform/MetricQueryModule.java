/*
 * Binds the metric query data cache API to its implementation and provides one shared supplier
 * that yields the controller's BlitzConfigurationManager instance.
 */
package com.appdynamics.platform;

import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metric.query.db.MetricQueryDataCacheApi;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.blitz.IBlitzConfigurationManager;

import java.util.function.Supplier;

public class MetricQueryModule extends AbstractModule
{
    @Override
    protected void configure()
    {
        bind(MetricQueryDataCacheApi.class).to(MetricQueryDataCache.class);
    }

    @Singleton
    @Provides
    public Supplier<IBlitzConfigurationManager> provideBlitzConfigurationManagerSupplier()
    {
        // The method reference calls getInstance on every get(), so the manager is resolved at
        // read time rather than at injection time.
        return BlitzConfigurationManager::getInstance;
    }
}
