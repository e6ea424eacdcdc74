package com.fenvetra.ee.controller.beans.events;

/**
 * Event handler for {@link SyncPointEvent}s. When the event is processed the handler counts
 * down its latch, signalling any waiting caller that the sync point has been reached.
 */
public class SyncPointEventHandler
        extends AEventHandler<SyncPointEvent, EventContext<SyncPointEvent>> {

    @Override
    protected EventContext<SyncPointEvent> createEventContext(SyncPointEvent event) {
        return new EventContext<>(event);
    }

    @Override
    protected void onEventContextTearDown(EventContext<SyncPointEvent> context) {
        // Do nothing
    }

    @Override
    protected void onEntityAddedEvent() throws Exception {
        SyncPointEvent event = getEventContext().getEvent();
        // Unlike the barrier handler, this does not wait. The processing thread goes straight on
        // to later events.
        event.getLatch().countDown();
    }

    @Override
    public Class<SyncPointEvent> getSupportedEventType() {
        return SyncPointEvent.class;
    }

}
