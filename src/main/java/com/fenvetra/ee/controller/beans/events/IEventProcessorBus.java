package com.fenvetra.ee.controller.beans.events;

import com.fenvetra.ee.controller.api.events.IEventBus;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

/**
 * Bus whose queue EventProcessorBusTimerTaskBean drains on every timer tick through processEvents.
 * When that bean's timers are cancelled, clearQueuedEvents also runs and drops any pending events,
 * unless the cancelling thread opted out first.
 */
public interface IEventProcessorBus extends IEventBus {

    /**
     * Initialize the event bus.
     *
     * @throws ServerException If a severe exception occurs.
     */
    void init() throws ServerException;

    /**
     * Register a {@link IEventHandler} with the event bus for {@link IEvent} handling.
     *
     * @param eventHandler The event handler to register
     * @throws ServerException Error registering handler
     */
    void registerHandler(IEventHandler<? extends IEvent> eventHandler) throws ServerException;

    /**
     * Clear handler registry.
     */
    void clearHandlerRegistry();

    /**
     * @return number of registered handlers.
     */
    int numRegisteredHandlers();

    /**
     * Force enqueue an event.
     *
     * @param event The event
     */
    void forceEnqueueEvent(IEvent event);

    /**
     * Enqueue the specified events to the event bus queue in the order of the specified list.
     *
     * @param events The events to enqueue.
     */
    void enqueueEvents(List<IEvent> events);

    /**
     * Processes the queued events on the event bus.
     */
    void processEvents();

    /**
     * Processes an event on the event bus.
     *
     * @param event to process
     */
    void processEvent(IEvent event);

    /**
     * Processes all queued events in parallel.
     */
    void processAllEnqueuedEventsInParallel();

    /**
     * Processes all events for the given application.
     *
     * @param applicationId the application
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException on processing errors
     */
    void processAllEventsForApplication(long applicationId) throws ServerException;

    /**
     * Clear all events in the queue.  Use with caution!
     */
    void clearQueuedEvents();

    /**
     * @return the size of the event queue.
     */
    int getEventQueueSize();
}
