package com.fenvetra.ee.controller.beans.events;

import java.util.concurrent.CountDownLatch;

/**
 * Sync point event carrying a latch that its handler counts down when the event
 * is processed, releasing any caller waiting on the latch.
 */
public class SyncPointEvent extends AEvent {

    private static final long IRRELEVANT_APP_ID = 0L;
    private final CountDownLatch latch;

    public SyncPointEvent(long accountId) {
        super(ApplicationMetricTreeEventType.ADD, accountId, IRRELEVANT_APP_ID);
        // The count is one, so the single countDown by the handler releases every thread awaiting
        // this latch.
        latch = new CountDownLatch(1);
    }

    public CountDownLatch getLatch() {
        return latch;
    }

}
