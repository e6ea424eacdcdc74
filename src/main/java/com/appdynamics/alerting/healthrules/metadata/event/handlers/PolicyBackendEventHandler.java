package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.BackendCallMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its backends is added, deleted or renamed.
 */
@Singleton
public class PolicyBackendEventHandler extends APolicyEntityEventHandler<BackendCallMetricTreeEvent> {

    @Inject
    public PolicyBackendEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<BackendCallMetricTreeEvent> getSupportedEventType() {
        return BackendCallMetricTreeEvent.class;
    }
}
