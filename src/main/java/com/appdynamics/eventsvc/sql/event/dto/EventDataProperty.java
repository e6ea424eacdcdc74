/*
 * Immutable holder for one named property of an event, which may carry a boxed Long value, a
 * String value, or both.
 */
package com.appdynamics.eventsvc.sql.event.dto;

import java.beans.ConstructorProperties;

import lombok.Data;

@Data
public class EventDataProperty {
    private final long eventId;
    private final String name;
    private final Long longValue;
    private final String stringValue;

    @ConstructorProperties({"eventId", "name", "longValue", "stringValue"})
    public EventDataProperty(long eventId, String name, Long longValue, String stringValue) {
        this.eventId = eventId;
        this.name = name;
        this.longValue = longValue;
        this.stringValue = stringValue;
    }
}
