package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.ADDMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its error or diagnostic data entities is added, deleted or renamed.
 */
@Singleton
public class PolicyAddEventHandler extends APolicyEntityEventHandler<ADDMetricTreeEvent> {

    @Inject
    public PolicyAddEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<ADDMetricTreeEvent> getSupportedEventType() {
        return ADDMetricTreeEvent.class;
    }
}
