/*
 * Serializable pair of an event stream item filter and a query cursor, read through getters. With
 * no setters or constructor arguments, both stay null unless filled by deserialization or
 * reflection.
 */
package com.appdynamics.mobileapp.dto.v3;

import java.io.Serializable;

public class EventStreamFilterCursorV3 implements Serializable {

    private static final long serialVersionUID = 1L;

    private EventStreamItemFilterV3 eventStreamItemFilter;
    private EventStreamQueryCursorV3 eventStreamQueryCursor;

    public EventStreamItemFilterV3 getEventStreamItemFilter() {
        return eventStreamItemFilter;
    }

    public EventStreamQueryCursorV3 getEventStreamQueryCursor() {
        return eventStreamQueryCursor;
    }
}
