package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.alerting.healthrules.metadata.PolicyCache;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventHandler;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Keeps the health rule cache in step with the health rules: a deleted or disabled health rule
 * leaves the cache, an added, enabled or changed one is loaded into it again.
 */
@Singleton
public class PolicyHandler implements IEventHandler<PolicyEvent> {

    private final HealthRuleCacheManager healthRuleCacheManager;

    @Inject
    public PolicyHandler(HealthRuleCacheManager healthRuleCacheManager) {
        this.healthRuleCacheManager = healthRuleCacheManager;
    }

    @Override
    public void onBeforeHandleEvent(PolicyEvent event) {
        // nothing to load before the event is handled
    }

    @Override
    public void handleEvent(PolicyEvent event) throws Exception {
        if (event.getType() == ApplicationMetricTreeEventType.DELETE) {
            PolicyCache.removeFromCache(event.getHealthRuleId());
        } else if (event.getType() != null) {
            healthRuleCacheManager.reloadHealthRuleIntoCache(event.getApplicationId(), event.getHealthRuleId());
        }
    }

    @Override
    public Class<PolicyEvent> getSupportedEventType() {
        return PolicyEvent.class;
    }
}
