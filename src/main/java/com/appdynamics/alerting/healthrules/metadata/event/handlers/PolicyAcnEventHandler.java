package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.ACNMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its nodes is added, deleted or renamed.
 */
@Singleton
public class PolicyAcnEventHandler extends APolicyEntityEventHandler<ACNMetricTreeEvent> {

    @Inject
    public PolicyAcnEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<ACNMetricTreeEvent> getSupportedEventType() {
        return ACNMetricTreeEvent.class;
    }
}
