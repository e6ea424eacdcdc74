/*
 * Forwards node lifecycle events to the anomaly detection service as APPLICATION_COMPONENT_NODE
 * changes, taking the ids from the event's affected node set.
 */
package com.appdynamics.pi.event.handlers;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.fenvetra.ee.controller.beans.manage.entitycache.ACNLifecycleEvent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collections;
import java.util.Set;

/**
 * Tells the anomaly detection service when nodes are added, changed, moved or deleted.
 */
@Singleton
public class AnomalyDetectionACNEventHandler extends AAnomalyDetectionEventHandler<ACNLifecycleEvent> {

    @Inject
    public AnomalyDetectionACNEventHandler(AnomalyDetectionService anomalyDetectionService, IConfigurationManagerInternal configurationManager) {
        super(anomalyDetectionService, configurationManager);
    }

    @Override
    public Class<ACNLifecycleEvent> getSupportedEventType() {
        // Registers this handler for ACNLifecycleEvent only.
        return ACNLifecycleEvent.class;
    }

    @Override
    protected EntityType getEntityType() {
        // This is the entity type sent with every change from this handler.
        return EntityType.APPLICATION_COMPONENT_NODE;
    }

    @Override
    protected Set<Long> getEntityIds(ACNLifecycleEvent event) {
        // The affected node set is passed on as returned, with no copy made here; when it is null
        // or empty the base handler forwards nothing.
        return event.getAffectedNodeIds();
    }
}
