package com.appdynamics.alerting.healthrules.metadata.event.handlers;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleCacheManager;
import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the cached health rules of an application in step with its entities: when an entity that
 * health rules can affect is added, deleted or renamed, the health rules of its application are
 * loaded into the cache again, so that their affected entities are resolved anew.
 *
 * @param <T> the entity event handled
 */
public abstract class APolicyEntityEventHandler<T extends AEvent> implements IEventHandler<T> {

    private static final Logger LOGGER = LoggerFactory.getLogger(APolicyEntityEventHandler.class);

    private final HealthRuleCacheManager healthRuleCacheManager;

    protected APolicyEntityEventHandler(HealthRuleCacheManager healthRuleCacheManager) {
        this.healthRuleCacheManager = healthRuleCacheManager;
    }

    @Override
    public void onBeforeHandleEvent(T event) {
        // nothing to load before the event is handled
    }

    @Override
    public void handleEvent(T event) throws Exception {
        ApplicationMetricTreeEventType type = event.getType();
        if (type == null || type == ApplicationMetricTreeEventType.UPDATE) {
            return;
        }
        long applicationId = event.getApplicationId();
        if (applicationId <= 0) {
            return;
        }
        LOGGER.debug("Reloading the health rules of application {} after {}", applicationId, event);
        healthRuleCacheManager.reloadHealthRulesIntoCache(applicationId);
    }
}
