/*
 * Pairs an event type with an integer count as a persistent value object, filled either through
 * the two-argument constructor or through its setters.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EventType;

public class EventTypeCountPair extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private int count;
    private EventType eventType;

    public EventTypeCountPair()
    {
    }

    /**
     * Goes through the public setters, so a subclass that overrides either setter also gets its
     * logic applied here.
     */
    public EventTypeCountPair(EventType eventType, int count)
    {
        setEventType(eventType);
        setCount(count);
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public EventType getEventType()
    {
        return eventType;
    }

    public void setEventType(EventType eventType)
    {
        this.eventType = eventType;
    }
}
