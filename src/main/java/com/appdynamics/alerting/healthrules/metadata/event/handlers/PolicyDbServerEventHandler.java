package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.DBServerMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its database servers is added, deleted or renamed.
 */
@Singleton
public class PolicyDbServerEventHandler extends APolicyEntityEventHandler<DBServerMetricTreeEvent> {

    @Inject
    public PolicyDbServerEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<DBServerMetricTreeEvent> getSupportedEventType() {
        return DBServerMetricTreeEvent.class;
    }
}
