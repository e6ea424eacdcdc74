package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.fenvetra.ee.controller.beans.events.AccountLifecycleEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when an account event names one of its applications.
 */
@Singleton
public class PolicyAccountLifeCycleEventHandler extends APolicyEntityEventHandler<AccountLifecycleEvent> {

    @Inject
    public PolicyAccountLifeCycleEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<AccountLifecycleEvent> getSupportedEventType() {
        return AccountLifecycleEvent.class;
    }
}
