/*
 * Mocks UaAgentSupport to report account 2 and mocks the event manager to answer any
 * createEventInternal call with 9. It then posts an EventDataPoint whose triggered entity is a
 * UNIVERSAL_AGENT with the single id 4. The test checks that 9 comes back, that the owner passed
 * is account 2, and that the EventInternal's triggered entity equals
 * EntityDefinition(UNIVERSAL_AGENT, 4).
 */
package com.appdynamics.ua.controller.rest.impl.events;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.ua.controller.rest.impl.UaAgentSupport;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Collections;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * A universal agent's event goes to the event service, owned by the agent's account and with the
 * agent that triggered it, and is answered by its event id.
 */
public class UaEventsAgentResourceTest {

    @Test
    public void eventIsCreatedForTheAccountWithItsAgent() throws Exception {
        UaAgentSupport support = mock(UaAgentSupport.class);
        when(support.currentAccountId()).thenReturn(2L);
        IEventManagerInternal events = mock(IEventManagerInternal.class);
        // any() lets the stub answer 9 whatever is passed; the actual arguments are checked by the
        // verify below.
        when(events.createEventInternal(any(), any())).thenReturn(9L);
        EventDataPoint point = new EventDataPoint();
        point.setEventType("CUSTOM");
        point.setSeverity("WARN");
        EventDataPoint.RelatedEntity agent = new EventDataPoint.RelatedEntity();
        // The entity type arrives as a string and must map to EntityType.UNIVERSAL_AGENT.
        agent.setEntityType("UNIVERSAL_AGENT");
        // The single id 4 in this list becomes the entity id of the triggered EntityDefinition.
        agent.setIds(Collections.singletonList(4L));
        point.setTriggeredEntity(agent);
        // Linked entities and user comments are set to empty lists rather than left null.
        point.setLinkedEntities(Collections.emptyList());
        point.setUserComment(Collections.emptyList());

        assertEquals(new UaEventsAgentResource(support, events).registerEvent(point), 9L);

        ArgumentCaptor<EventInternal> event = ArgumentCaptor.forClass(EventInternal.class);
        // eq and the assertion below compare EventOwner and EntityDefinition with equals, not
        // identity.
        verify(events).createEventInternal(eq(new EventOwner(EntityType.ACCOUNT, 2L)), event.capture());
        assertEquals(event.getValue().getTriggeredEntity(), new EntityDefinition(EntityType.UNIVERSAL_AGENT, 4L));
    }
}
