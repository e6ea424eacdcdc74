/*
 * Plain bean pairing an EventType with a count; the no-argument constructor leaves the type null
 * and the count 0.
 */
package com.fenvetra.ee.controller.importexport.model.actiontemplate;

import com.fenvetra.ee.controller.api.constants.EventType;

/**
 * An event type with a count, as written in action plan templates.
 */
public class EventTypeCountPairTemplate {

    private EventType eventType;
    private int count;

    public EventTypeCountPairTemplate() {
    }

    /**
     * Both values are stored as given: no setter or constructor rejects a null type or a negative
     * count.
     */
    public EventTypeCountPairTemplate(EventType eventType, int count) {
        this.eventType = eventType;
        this.count = count;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
