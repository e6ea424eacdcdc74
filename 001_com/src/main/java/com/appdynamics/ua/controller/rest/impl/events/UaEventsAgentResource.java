package com.appdynamics.ua.controller.rest.impl.events;

import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.ua.controller.rest.events.UaEventsAgentService;
import com.appdynamics.ua.controller.rest.impl.UaAgentSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Events reported by the calling account's universal agents. The controller keeps no universal
 * agent events (there is no store for them), so an event is logged and not kept, and no event id
 * is given back (0).
 */
@Singleton
public class UaEventsAgentResource implements UaEventsAgentService {

    private static final Logger log = LoggerFactory.getLogger(UaEventsAgentResource.class);

    private final UaAgentSupport support;

    @Inject
    public UaEventsAgentResource(UaAgentSupport support) {
        this.support = support;
    }

    @Override
    public long registerEvent(EventDataPoint eventDataPoint) {
        log.info("Universal agent event of account {} not kept, the controller has no store for them: {}",
                support.currentAccountId(), eventDataPoint);
        return 0;
    }
}
