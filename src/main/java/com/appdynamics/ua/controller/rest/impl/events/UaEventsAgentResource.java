package com.appdynamics.ua.controller.rest.impl.events;

import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.shared.EventServiceDTOTranslationException;
import com.appdynamics.eventsvc.translator.EventDataTranslator;
import com.appdynamics.ua.controller.rest.events.UaEventsAgentService;
import com.appdynamics.ua.controller.rest.impl.UaAgentSupport;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.ws.rs.WebApplicationException;

/**
 * Events reported by the calling account's universal agents. An event goes to the controller's
 * event service, owned by the account as other agents' events are, and its event id is given back.
 */
@Singleton
public class UaEventsAgentResource implements UaEventsAgentService {

    private final UaAgentSupport support;
    private final IEventManagerInternal eventManager;

    @Inject
    public UaEventsAgentResource(UaAgentSupport support, IEventManagerInternal eventManager) {
        this.support = support;
        this.eventManager = eventManager;
    }

    @Override
    public long registerEvent(EventDataPoint eventDataPoint) {
        try {
            return eventManager.createEventInternal(new EventOwner(EntityType.ACCOUNT, support.currentAccountId()),
                    new EventDataTranslator<>().fromEventServiceDTO(eventDataPoint));
        } catch (EventServiceDTOTranslationException | ServerException e) {
            throw new WebApplicationException(e);
        }
    }
}
