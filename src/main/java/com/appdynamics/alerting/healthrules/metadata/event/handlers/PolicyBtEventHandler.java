package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.BTMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its business transactions is added, deleted or renamed.
 */
@Singleton
public class PolicyBtEventHandler extends APolicyEntityEventHandler<BTMetricTreeEvent> {

    @Inject
    public PolicyBtEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<BTMetricTreeEvent> getSupportedEventType() {
        return BTMetricTreeEvent.class;
    }
}
