package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.appdynamics.metricbrowser.event.MachineInstanceMetricTreeEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Reloads the cached health rules of an application when a machine of the application is added, deleted or renamed.
 */
@Singleton
public class PolicyMachineInstanceEventHandler extends APolicyEntityEventHandler<MachineInstanceMetricTreeEvent> {

    @Inject
    public PolicyMachineInstanceEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        super(healthRuleCacheManager);
    }

    @Override
    public Class<MachineInstanceMetricTreeEvent> getSupportedEventType() {
        return MachineInstanceMetricTreeEvent.class;
    }
}
