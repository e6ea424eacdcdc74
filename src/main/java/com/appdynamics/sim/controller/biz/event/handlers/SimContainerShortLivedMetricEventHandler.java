package com.appdynamics.sim.controller.biz.event.handlers;

import com.appdynamics.sim.controller.biz.events.SimContainerShortLivedEvent;
import com.fenvetra.ee.controller.beans.events.ShortLiveMetricEventHandler;

/**
 * Hands the metrics of containers that went away to the short lived metric purger.
 */
public class SimContainerShortLivedMetricEventHandler extends ShortLiveMetricEventHandler<SimContainerShortLivedEvent> {

    @Override
    public Class<SimContainerShortLivedEvent> getSupportedEventType() {
        return SimContainerShortLivedEvent.class;
    }
}
