package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.fenvetra.ee.controller.beans.events.JMXLifecycleEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when one of its JMX entities is added,
 * deleted or renamed.
 */
@Singleton
public class PolicyJmxHandler extends APolicyEntityEventHandler<JMXLifecycleEvent> {

    @Inject
    public PolicyJmxHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<JMXLifecycleEvent> getSupportedEventType() {
        return JMXLifecycleEvent.class;
    }
}
