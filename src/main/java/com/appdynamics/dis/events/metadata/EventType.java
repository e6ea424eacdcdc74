/*
 * Event type enum with a single constant, EVENTS.
 */
package com.appdynamics.dis.events.metadata;

public enum EventType {
    EVENTS;
}
