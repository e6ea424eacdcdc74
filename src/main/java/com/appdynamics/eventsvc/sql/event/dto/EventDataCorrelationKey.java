/*
 * Immutable value pairing an event id with one correlation key, given as a type string plus a
 * value string; Lombok @Data generates accessors and equality.
 */
package com.appdynamics.eventsvc.sql.event.dto;

import java.beans.ConstructorProperties;

import lombok.Data;

@Data
public class EventDataCorrelationKey {
    private final long eventId;
    private final String keyType;
    private final String keyValue;

    @ConstructorProperties({"eventId", "keyType", "keyValue"})
    public EventDataCorrelationKey(long eventId, String keyType, String keyValue) {
        this.eventId = eventId;
        this.keyType = keyType;
        this.keyValue = keyValue;
    }
}
