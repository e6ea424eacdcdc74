/*
 * Immutable row holder linking an event id to one affected entity's numeric id and type string;
 * Lombok @Data supplies getters, equals, hashCode and toString.
 */
package com.appdynamics.eventsvc.sql.event.dto;

import java.beans.ConstructorProperties;

import lombok.Data;

/**
 * Represents the entity affected by an event.
 */
@Data
public class EventDataAffected {
    private final long eventId;
    private final int entityId;
    private final String entityType;

    @ConstructorProperties({"eventId", "entityId", "entityType"})
    public EventDataAffected(long eventId, int entityId, String entityType) {
        this.eventId = eventId;
        this.entityId = entityId;
        this.entityType = entityType;
    }
}
