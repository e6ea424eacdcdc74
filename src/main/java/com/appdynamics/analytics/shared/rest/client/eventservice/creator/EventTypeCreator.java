package com.appdynamics.analytics.shared.rest.client.eventservice.creator;

/**
 * Creates an event type in the event service when an account does not have it yet.
 */
public interface EventTypeCreator {

    /**
     * @return the name of the event type this creator creates
     */
    String getEventType();
}
