package com.fenvetra.ee.controller.beans.events;

import java.util.concurrent.CountDownLatch;

/**
 * Event handler for {@link BarrierPointEvent}s. The handler counts down the event's latch to
 * signal that the barrier has been reached and then blocks the processing thread until the
 * latch reaches zero, so no events past the barrier point are processed in the meantime.
 */
public class BarrierPointEventHandler
        extends AEventHandler<BarrierPointEvent, EventContext<BarrierPointEvent>> {

    @Override
    protected EventContext<BarrierPointEvent> createEventContext(BarrierPointEvent event) {
        return new EventContext<BarrierPointEvent>(event);
    }

    @Override
    protected void onEventContextTearDown(EventContext<BarrierPointEvent> context) {
        // Do nothing
    }

    @Override
    protected void onEntityAddedEvent() throws Exception {
        BarrierPointEvent event = getEventContext().getEvent();
        CountDownLatch latch = event.getLatch();
        // The count goes down first to signal arrival. Then the processing thread blocks until the
        // other parties count down. For example, a count of 2 drops to 1 and the thread waits,
        // while a count of 1 passes straight through.
        latch.countDown();
        latch.await();
    }

    @Override
    public Class<BarrierPointEvent> getSupportedEventType() {
        return BarrierPointEvent.class;
    }
}
