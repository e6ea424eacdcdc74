package com.fenvetra.ee.controller.beans.events;

/**
 * What happened to the entity an event is about. Event handlers dispatch on it.
 */
public enum ApplicationMetricTreeEventType {
    ADD,
    UPDATE,
    DELETE,
    RENAME
}
