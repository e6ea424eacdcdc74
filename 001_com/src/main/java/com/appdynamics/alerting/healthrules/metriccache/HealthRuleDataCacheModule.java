package com.appdynamics.alerting.healthrules.metriccache;

import com.google.inject.AbstractModule;

/**
 * Binds the cache of the metric data that health rules are evaluated on.
 */
public class HealthRuleDataCacheModule extends AbstractModule {

    @Override
    protected void configure() {
        // HealthRuleMetricDataCache: no implementation in this tree yet, so not bound here.
    }
}
