package com.appdynamics.alerting.healthrules.metriccache;

import com.appdynamics.alerting.healthrules.processor.HealthRuleMetricCache;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the cache of the metric data that health rules are evaluated on.
 */
public class HealthRuleDataCacheModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(HealthRuleMetricDataCache.class).to(HealthRuleMetricDataCacheImpl.class).in(Singleton.class);
        // the same cache, under the name the metric deletion handlers use
        bind(HealthRuleMetricCache.class).to(HealthRuleMetricDataCacheImpl.class).in(Singleton.class);
    }
}
