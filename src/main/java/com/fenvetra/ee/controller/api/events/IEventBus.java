package com.fenvetra.ee.controller.api.events;

import com.fenvetra.ee.controller.beans.events.IEvent;

/**
 * Bus to which internal events are handed for (asynchronous) processing.
 */
public interface IEventBus
{
    void enqueueEvent(IEvent event);
}
