package com.fenvetra.ee.controller.beans.events;

/**
 * Handles the events of one class on the event processor bus.
 *
 * @param <T> the event class handled
 */
public interface IEventHandler<T extends IEvent> {

    /**
     * Runs before {@link #handleEvent(IEvent)}; for synchronous events inside the transaction that
     * enqueued the event, so it can load what the handling needs.
     */
    void onBeforeHandleEvent(T event);

    void handleEvent(T event) throws Exception;

    Class<T> getSupportedEventType();
}
