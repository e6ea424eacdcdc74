package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.ApplicationComponentMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its tiers is added, deleted or renamed.
 */
@Singleton
public class PolicyApplicationComponentEventHandler extends APolicyEntityEventHandler<ApplicationComponentMetricTreeEvent> {

    @Inject
    public PolicyApplicationComponentEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<ApplicationComponentMetricTreeEvent> getSupportedEventType() {
        return ApplicationComponentMetricTreeEvent.class;
    }
}
