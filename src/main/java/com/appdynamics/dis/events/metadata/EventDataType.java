/*
 * Ten event data kinds, each followed by its archived counterpart.
 */
package com.appdynamics.dis.events.metadata;

public enum EventDataType {
    AFFECTED,
    AFFECTED_ARCHIVED,
    CORRELATED,
    CORRELATED_ARCHIVED,
    DETAILS,
    DETAILS_ARCHIVED,
    EVENTDATA,
    EVENTDATA_ARCHIVED,
    PROPERTIES,
    PROPERTIES_ARCHIVED;
}
