/*
 * Base of the event handlers that forward entity changes to the anomaly detection service. A
 * subclass names the event class, the entity type and how to pull ids from an event, and
 * handleEvent filters the event and forwards it.
 */
package com.appdynamics.pi.event.handlers;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.IEventHandler;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Set;

/**
 * Passes the entity lifecycle events of one kind to the anomaly detection service, while anomaly
 * detection is enabled.
 *
 * @param <T> the entity event handled
 */
public abstract class AAnomalyDetectionEventHandler<T extends AEvent> implements IEventHandler<T> {

    private final AnomalyDetectionService anomalyDetectionService;
    private final IConfigurationManagerInternal configurationManager;

    protected AAnomalyDetectionEventHandler(AnomalyDetectionService anomalyDetectionService,
                                            IConfigurationManagerInternal configurationManager) {
        this.anomalyDetectionService = anomalyDetectionService;
        this.configurationManager = configurationManager;
    }

    @Override
    public void onBeforeHandleEvent(T event) {
        // nothing to load before the event is handled
    }

    @Override
    public void handleEvent(T event) throws Exception {
        // An event with no change type is dropped. The enabled flag is read on each event, so
        // turning anomaly detection off stops forwarding at once.
        if (event.getType() == null || !configurationManager.isAnomalyDetectionEnabled()) {
            return;
        }
        Set<Long> entityIds = getEntityIds(event);
        // Null or empty ids skip the call, which lets a subclass suppress an event by returning an
        // empty set.
        if (entityIds == null || entityIds.isEmpty()) {
            return;
        }
        anomalyDetectionService.onEntitiesChanged(getEntityType(), event.getType(), event.getAccountId(),
                event.getApplicationId(), entityIds);
    }

    protected abstract EntityType getEntityType();

    protected abstract Set<Long> getEntityIds(T event);
}
