package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.constant.MobileApplicationMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its mobile applications is added, deleted or renamed.
 */
@Singleton
public class PolicyMobileApplicationEventHandler extends APolicyEntityEventHandler<MobileApplicationMetricTreeEvent> {

    @Inject
    public PolicyMobileApplicationEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<MobileApplicationMetricTreeEvent> getSupportedEventType() {
        return MobileApplicationMetricTreeEvent.class;
    }
}
