/*
 * Checked exception for event service failures, carrying a message, a cause, or both.
 */
package com.appdynamics.eventsvc.shared;

/**
 * Failure while talking to the event service.
 */
public class EventServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public EventServiceException(String message) {
        super(message);
    }

    public EventServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With only a cause, the message is taken from the cause's toString, as Throwable does.
     */
    public EventServiceException(Throwable cause) {
        super(cause);
    }
}
