package com.fenvetra.ee.controller.beans.events;

import java.util.concurrent.CountDownLatch;

/**
 * Barrier point event that carries a latch, used to inject a barrier into the event queue
 * for the purposes of controlling when events are being processed off the queue.
 */
public class BarrierPointEvent extends AEvent {

    /**
     * A barrier applies to the whole queue rather than to one application, so the app id carries
     * no meaning.
     */
    private static final long IRRELEVANT_APP_ID = 0L;

    private final CountDownLatch latch;

    public BarrierPointEvent(CountDownLatch latch, long accountId) {
        super(ApplicationMetricTreeEventType.ADD, accountId, IRRELEVANT_APP_ID);
        // A null latch is rejected here, so the handler can count it down and wait without a null
        // check.
        if (latch == null) {
            throw new NullPointerException("latch is null");
        }
        this.latch = latch;
    }

    public CountDownLatch getLatch() {
        return latch;
    }
}
