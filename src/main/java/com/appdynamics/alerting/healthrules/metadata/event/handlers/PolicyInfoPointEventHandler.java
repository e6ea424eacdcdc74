package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.InfoPointMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its information points is added, deleted or renamed.
 */
@Singleton
public class PolicyInfoPointEventHandler extends APolicyEntityEventHandler<InfoPointMetricTreeEvent> {

    @Inject
    public PolicyInfoPointEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<InfoPointMetricTreeEvent> getSupportedEventType() {
        return InfoPointMetricTreeEvent.class;
    }
}
