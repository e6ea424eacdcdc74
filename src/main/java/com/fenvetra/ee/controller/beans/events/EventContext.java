package com.fenvetra.ee.controller.beans.events;

/**
 * What a handler knows while it handles one event.
 *
 * @param <T> the event class
 */
public class EventContext<T extends IEvent> {

    private final T event;

    public EventContext(T event) {
        this.event = event;
    }

    public T getEvent() {
        return event;
    }

    @Override
    public String toString() {
        return "EventContext[" + event + "]";
    }
}
