package com.appdynamics.alerting.policies.impl;

import com.appdynamics.alerting.policies.api.EventReactorActionTask;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Collections;
import java.util.List;

/**
 * The actions of one event reactor to run for the events that matched it: one event for an
 * immediate reactor, the events gathered over its period for a digest.
 */
public class EventReactorActionTaskImpl implements EventReactorActionTask {

    private final EventReactor eventReactor;
    private final List<EventInternal> events;
    private final long creationTime;

    public EventReactorActionTaskImpl(EventReactor eventReactor, List<EventInternal> events, long creationTime) {
        this.eventReactor = eventReactor;
        this.events = Collections.unmodifiableList(events);
        this.creationTime = creationTime;
    }

    public EventReactor getEventReactor() {
        return eventReactor;
    }

    public List<EventInternal> getEvents() {
        return events;
    }

    public long getCreationTime() {
        return creationTime;
    }

    @Override
    public String toString() {
        return "EventReactorActionTask{reactor=" + eventReactor.getId() + ", events=" + events.size() + "}";
    }
}
