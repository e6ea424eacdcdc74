package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when metrics are added to its metric tree.
 */
@Singleton
public class PolicyMetricHandler extends APolicyEntityEventHandler<MetricTreeEvent> {

    @Inject
    public PolicyMetricHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<MetricTreeEvent> getSupportedEventType() {
        return MetricTreeEvent.class;
    }
}
