package com.fenvetra.ee.controller.beans.events;

/**
 * An event put on the event processor bus and handed to the handlers registered for its class.
 */
public interface IEvent {

    ApplicationMetricTreeEventType getType();

    long getAccountId();

    long getApplicationId();

    /**
     * @return true when the handlers run in the enqueueing thread: the before-handle step inside
     * the caller's transaction and the handle step right after its commit
     */
    boolean handleSynchronously();

    /**
     * Stores data that a handler prepared in its before-handle step, keyed by the handler class.
     */
    void addPayload(Class<?> handlerClass, Object payload);

    /**
     * @return the data stored for the handler class, or null when there is none
     */
    Object getPayload(Class<?> handlerClass);
}
