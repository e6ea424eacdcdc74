/*
 * Forwards machine lifecycle events to the anomaly detection service as MACHINE_INSTANCE changes,
 * one machine per event.
 */
package com.appdynamics.pi.event.handlers;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;
import java.util.Set;

/**
 * Tells the anomaly detection service when a machine is added, changed or deleted.
 */
@Singleton
public class AnomalyDetectionMachineEventHandler extends AAnomalyDetectionEventHandler<MachineLifecycleEvent> {

    @Inject
    public AnomalyDetectionMachineEventHandler(AnomalyDetectionService anomalyDetectionService, IConfigurationManagerInternal configurationManager) {
        super(anomalyDetectionService, configurationManager);
    }

    @Override
    public Class<MachineLifecycleEvent> getSupportedEventType() {
        // Registers this handler for MachineLifecycleEvent only.
        return MachineLifecycleEvent.class;
    }

    @Override
    protected EntityType getEntityType() {
        // This is the entity type sent with each machine change; the service writes it into the
        // JSON as its enum name.
        return EntityType.MACHINE_INSTANCE;
    }

    /**
     * Wraps the event's one machine id in a set, so machine 42 travels as entity ids {42}.
     */
    @Override
    protected Set<Long> getEntityIds(MachineLifecycleEvent event) {
        // an event for all machines names none, and is not passed on
        return event.isAllMachinesStateChanged() ? Collections.emptySet() : Collections.singleton(event.getMachineId());
    }
}
