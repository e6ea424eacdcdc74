/*
 * Base handler for short-lived metric events. On a deleted-entity event it passes the event to a
 * purger, which is fetched from the global injector when the handler is constructed. Teardown does
 * nothing.
 */
package com.fenvetra.ee.controller.beans.events;

import com.appdynamics.metric.purger.ShortLivedMetricPurger;
import com.appdynamics.platform.GuiceEJBInjectorHolder;

public abstract class ShortLiveMetricEventHandler<T extends ShortLivedMetricEvent> extends AEventHandler<T, EventContext<T>> {

    private ShortLivedMetricPurger metricPurger
            = GuiceEJBInjectorHolder.getInjector().getInstance(ShortLivedMetricPurger.class);

    public ShortLiveMetricEventHandler() {
    }

    @Override
    protected EventContext<T> createEventContext(T event) {
        return new EventContext<T>(event);
    }

    @Override
    protected void onEventContextTearDown(EventContext<T> context) {
    }

    @Override
    protected void onEntityDeletedEvent() {
        metricPurger.processEvent(getEventContext().getEvent());
    }
}
