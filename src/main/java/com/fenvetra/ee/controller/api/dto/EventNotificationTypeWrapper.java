/*
 * Pairs one event type name with optional sub type names and custom filters; EventStreamItemFilter
 * keeps an array of these and matches them to its boolean flags by comparing the event type
 * string.
 */
package com.fenvetra.ee.controller.api.dto;

public class EventNotificationTypeWrapper extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The setters store the caller's array and the getters hand back that same array.
     */
    private CustomEventFilter[] customFilters;
    private String eventType;
    private String[] subType;

    public EventNotificationTypeWrapper()
    {
    }

    public EventNotificationTypeWrapper(String eventType)
    {
        setEventType(eventType);
    }

    public CustomEventFilter[] getCustomFilters()
    {
        return customFilters;
    }

    public void setCustomFilters(CustomEventFilter[] customFilters)
    {
        this.customFilters = customFilters;
    }

    public String getEventType()
    {
        return eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }

    public String[] getSubType()
    {
        return subType;
    }

    public void setSubType(String[] subType)
    {
        this.subType = subType;
    }
}
